/*
 * Replacement for the app's backend server, which can't be had: the message centre
 * (app/message/*). LIKE_DISCUSSION, LIKE_COMMENT and COMMENT messages are made by what users do
 * (see DiscussionApi); SYSTEM notices come from the seed and reach every user. Read flags are per user.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Discussion;
import backend.Store.Message;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

final class MessageApi {
    private static final Map<String, Integer> TEMPLATES = Map.of("LIKE_DISCUSSION", 1, "LIKE_COMMENT", 2, "COMMENT", 3);

    static void register(BackendServer s) {
        s.on("POST", "app/message/select-my-message", MessageApi::selectMyMessage);
        s.on("POST", "app/message/empty-unread-message", r -> markRead(r, null));
        s.on("POST", "app/message/batch-update-read", r -> {
            if (blank(r.q("msgType"))) throw fail("消息类型不能为空");
            return markRead(r, r.q("msgType"));
        });
        s.on("GET", "app/message/select-unread-count", MessageApi::unreadCount);
        s.on("GET", "app/message/comment-page", r -> page(r, "COMMENT"));
        s.on("GET", "app/message/like-page", r -> page(r, String.valueOf(r.q("msgType")).startsWith("LIKE_") ? r.q("msgType") : "LIKE"));
        s.on("GET", "app/message/system-page", r -> page(r, "SYSTEM"));
    }

    /** A message for toUserId about fromUserId's action; nobody is told about their own action. */
    static void send(Store s, String type, int toUserId, int fromUserId, int discussionId, int commentId, String title, String content) {
        if (toUserId == fromUserId) return;
        Message m = new Message(s.nextId(), type, toUserId, fromUserId, TEMPLATES.get(type), discussionId, commentId,
                title, content, Store.now());
        s.messages.put(m.id, m);
    }

    /** "LIKE" covers both like types; other types match exactly; null matches all. */
    private static boolean ofType(Message m, String type) {
        return type == null || m.type.equals(type) || ("LIKE".equals(type) && m.type.startsWith("LIKE_"));
    }

    /** The user's messages of a type (system notices included), newest first. */
    private static List<Message> mine(Store s, User u, String type) {
        List<Message> list = new ArrayList<>();
        for (Message m : s.messages.values()) if ((m.userId == u.userId || m.userId == 0) && ofType(m, type)) list.add(m);
        list.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        return list;
    }

    private static Map<String, Object> sender(Store s, Message m) {
        if (m.type.equals("SYSTEM")) return obj("userId", 0, "userType", 0, "nickName", m.senderName, "avatar", m.senderAvatar);
        return DiscussionApi.userInfo(s, m.sendUserId, "");
    }

    static Map<String, Object> message(Store s, Message m, User u) {
        String time = Store.format(m.createTime);
        Map<String, Object> o = obj("msgId", m.id, "msgType", m.type, "userId", u.userId, "userType", 1,
                "templateId", m.templateId, "title", m.title, "content", m.content, "sendUserId", m.sendUserId,
                "businessId", m.businessId(), "readFlag", m.readBy.contains(u.userId) ? 1 : 0,
                "relatedData", GSON.toJson(obj("submitTime", time, "auditTime", time)), "createTime", m.createTime,
                "senderUserInfo", sender(s, m));
        Discussion d = s.discussions.get(m.discussionId);
        if (d != null) o.put("discussionInfo", obj("discussionId", d.id, "agencyId", d.agencyId, "content", d.content,
                "discussionContent", d.content, "likeCount", d.likedBy.size(), "delFlag", d.deleted ? 1 : 0,
                "imageList", d.images));
        Comment c = s.comments.get(m.commentId);
        if (c != null) {
            Map<String, Object> info = commentInfo(c, u);
            Comment target = s.comments.get(c.parentId);
            if (target != null) info.put("targetComment", commentInfo(target, u));
            info.put("imageList", new ArrayList<>());
            o.put("commentInfo", info);
        }
        return o;
    }

    private static Map<String, Object> commentInfo(Comment c, User u) {
        return obj("commentId", c.id, "likeCount", c.likedBy.size(), "likeFlag", c.likedBy.contains(u.userId),
                "delFlag", 0, "content", c.content);
    }

    private static Object page(Req r, String type) {
        User u = r.user();
        return ok("查询成功", BackendServer.page(mine(r.store, u, type), m -> m.id, false, r.q("cursor"),
                r.qInt("pageSize", 20), m -> message(r.store, m, u)));
    }

    /** Body {"pageSize":10,"msgType":"SYSTEM","cursor":{"msgId":"..."}}; nextCursor is {"msgid":"..."}. */
    static Object selectMyMessage(Req r) {
        User u = r.user();
        JsonObject b = r.json();
        JsonObject cursor = b.has("cursor") && b.get("cursor").isJsonObject() ? b.getAsJsonObject("cursor") : null;
        String after = cursor == null ? null : str(cursor, cursor.has("msgId") ? "msgId" : "msgid");
        Map<String, Object> data = BackendServer.page(mine(r.store, u, str(b, "msgType")), m -> m.id, false, after,
                (int) num(str(b, "pageSize"), 10), m -> message(r.store, m, u));
        if (data.containsKey("nextCursor")) data.put("nextCursor", obj("msgid", data.get("nextCursor")));
        return ok("查询成功", data);
    }

    private static Object markRead(Req r, String type) {
        User u = r.user();
        for (Message m : mine(r.store, u, type)) m.readBy.add(u.userId);
        return ok("已全部标记为已读", null);
    }

    /** sysMsgCount = all the user's unread messages (the tab's count); lastSysMsgInfo = the latest notice ("yyyy-MM-dd HH:mm:ss" time). */
    static Object unreadCount(Req r) {
        User u = r.user();
        List<Message> system = mine(r.store, u, "SYSTEM");
        int unread = 0;
        for (Message m : mine(r.store, u, null)) if (!m.readBy.contains(u.userId)) unread++;
        Message last = system.stream().max(Comparator.comparingLong((Message m) -> m.createTime)).orElse(null);
        return ok("查询成功", obj("sysMsgCount", unread, "lastSysMsgInfo", last == null ? null
                : obj("msgId", last.id, "title", last.title, "content", last.content,
                "createTime", Store.format(last.createTime), "senderUserInfo", sender(r.store, last))));
    }
}

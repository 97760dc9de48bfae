/*
 * Replacement for the app's backend server, which can't be had: discussions, comments, likes,
 * discussion images and reports (app/discussion/*, app/home/discussions/pushed-page, app/comment/*,
 * app/report/add). Likes and comments on someone else's content leave that person a message.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Discussion;
import backend.Store.StoredFile;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.BackendServer.*;

final class DiscussionApi {
    private static final String[] IP_KEYS = {"area_code", "city", "city_code", "continent", "country", "country_code",
            "district", "elevation", "ip", "isp", "latitude", "longitude", "province", "street", "timeZone",
            "weather_station", "zip_code"};

    static void register(BackendServer s) {
        s.on("POST", "app/discussion/add", DiscussionApi::add);
        s.on("POST", "app/discussion/upload-image", DiscussionApi::uploadImage);
        s.on("DELETE", "app/discussion/delete-image", DiscussionApi::deleteImage);
        s.on("GET", "app/discussion/page", r -> discussions(r, d -> d.agencyId == num(r.q("agencyId"), -1)));
        s.on("GET", "app/home/discussions/pushed-page", r -> discussions(r, d -> true));
        s.on("GET", "app/discussion/my-page", r -> { User u = r.user(); return discussions(r, d -> d.userId == u.userId); });
        s.on("DELETE", "app/discussion/delete/{}", DiscussionApi::delete);
        s.on("PUT", "app/discussion/like/{}", r -> likeDiscussion(r, true));
        s.on("PUT", "app/discussion/unlike/{}", r -> likeDiscussion(r, false));
        s.on("GET", "app/discussion/my-like-page", DiscussionApi::myLikes);
        s.on("POST", "app/comment/add", DiscussionApi::addComment);
        s.on("GET", "app/comment/root-page", DiscussionApi::rootComments);
        s.on("GET", "app/comment/child-page", DiscussionApi::childComments);
        s.on("PUT", "app/comment/like/{}", r -> likeComment(r, true));
        s.on("PUT", "app/comment/unlike/{}", r -> likeComment(r, false));
        s.on("POST", "app/report/add", DiscussionApi::report);
    }

    // ---- shapes shared with MessageApi -----------------------------------------------------------

    static Map<String, Object> userInfo(Store s, int userId, String ip) {
        User u = s.users.get(userId);
        Map<String, Object> ipDetail = obj();
        for (String k : IP_KEYS) ipDetail.put(k, k.equals("ip") ? ip : "");
        boolean gone = u == null || u.deleted;
        return obj("userId", userId, "userType", 1, "nickName", gone ? "已注销用户" : u.nickName,
                "sex", gone || u.sex == null ? "" : u.sex, "gender", gone || u.sex == null ? 0 : Integer.parseInt(u.sex),
                "avatar", gone ? "" : u.avatar, "ipDetail", ipDetail);
    }

    static Map<String, Object> discussion(Store s, Discussion d, User viewer) {
        return obj("discussionId", d.id, "agencyId", d.agencyId, "agencyName", s.agencies.get(d.agencyId).s("agencyName"),
                "userId", d.userId, "content", d.content, "likeCount", d.likedBy.size(), "commentCount", d.commentCount,
                "mediaFlag", d.images.isEmpty() ? 0 : 1, "likeFlag", d.likedBy.containsKey(viewer.userId),
                "delFlag", d.deleted ? 1 : 0, "createTime", d.createTime, "imageList", d.images,
                "userInfo", userInfo(s, d.userId, d.ip));
    }

    static Map<String, Object> comment(Store s, Comment c, User viewer) {
        User reply = s.users.get(c.replyUserId);
        return obj("commentId", c.id, "agencyId", c.agencyId, "discussionId", c.discussionId, "parentId", c.parentId,
                "rootId", c.rootId, "content", c.content, "likeCount", c.likedBy.size(),
                "likeFlag", c.likedBy.contains(viewer.userId), "childCount", c.childCount, "attrs", 0,
                "createTime", c.createTime, "replyUserId", reply == null ? null : reply.userId,
                "replyUserName", reply == null ? null : reply.deleted ? "已注销用户" : reply.nickName,
                "userInfo", userInfo(s, c.userId, c.ip), "imageList", new ArrayList<>());
    }

    private static Discussion discussion(Req r, String id) {
        Discussion d = r.store.discussions.get((int) num(id, -1));
        if (d == null || d.deleted) throw fail("讨论不存在或已删除");
        return d;
    }

    private static Comment comment(Req r, String id) {
        Comment c = r.store.comments.get((int) num(id, -1));
        if (c == null || r.store.discussions.get(c.discussionId).deleted) throw fail("评论不存在或已删除");
        return c;
    }

    // ---- discussions -------------------------------------------------------------------------------

    static Object add(Req r) {
        User u = r.user();
        JsonObject b = r.json();
        Store.Agency a = r.store.agency(str(b, "agencyId"));
        String content = str(b, "content") == null ? "" : str(b, "content").trim();
        JsonArray imageList = b.has("imageList") && b.get("imageList").isJsonArray() ? b.getAsJsonArray("imageList") : new JsonArray();
        if (content.isEmpty() && imageList.size() == 0) throw fail("请输入讨论内容或添加图片");
        if (content.length() > 500) throw fail("讨论内容不能超过500字");
        if (imageList.size() > 9) throw fail("最多上传9张图片");
        List<Map<String, Object>> images = new ArrayList<>();
        for (JsonElement e : imageList) {
            String url = str(e.getAsJsonObject(), "imageUrl");
            StoredFile f = url == null ? null : r.store.files.get(url);
            if (f == null || f.ownerId != u.userId) throw fail("图片不存在，请重新上传");
            images.add(obj("imageType", f.type, "imageUrl", url, "imageName", f.name, "imageSize", f.data.length,
                    "sortOrder", images.size()));
        }
        Discussion d = new Discussion(r.store.nextId(), a.id, u.userId, content, images, r.ip);
        r.store.discussions.put(d.id, d);
        return ok("发布成功", obj("discussionId", d.id));
    }

    static Object uploadImage(Req r) {
        User u = r.user();
        List<Object> out = new ArrayList<>();
        for (Part p : r.parts())
            if (p.filename != null && ("files".equals(p.name) || "file".equals(p.name))) {
                String path = UserApi.store(r, u, p, "upload/discussion");
                out.add(obj("imageUrl", path, "imageName", p.filename, "imageSize", p.data.length));
            }
        if (out.isEmpty()) throw fail("请选择要上传的图片");
        return ok("上传成功", out);
    }

    static Object deleteImage(Req r) {
        User u = r.user();
        String path = r.q("logoPath");
        StoredFile f = path == null ? null : r.store.files.get(path);
        if (f == null || f.ownerId != u.userId) throw fail("图片不存在");
        for (Discussion d : r.store.discussions.values())
            for (Map<String, Object> img : d.images) if (path.equals(img.get("imageUrl"))) throw fail("图片已发布，不能删除");
        r.store.files.remove(path);
        return ok("删除成功", null);
    }

    /** Live discussions matching keep, newest first, as a cursor page. */
    private static Object discussions(Req r, Predicate<Discussion> keep) {
        User u = r.user();
        List<Discussion> list = new ArrayList<>();
        for (Discussion d : r.store.discussions.values()) if (!d.deleted && keep.test(d)) list.add(d);
        list.sort(Comparator.comparingInt((Discussion d) -> d.id).reversed());
        return page(list, d -> d.id, false, r.q("cursor"), r.qInt("pageSize", 10), d -> discussion(r.store, d, u));
    }

    static Object delete(Req r) {
        User u = r.user();
        Discussion d = discussion(r, r.var(0));
        if (d.userId != u.userId) throw fail("只能删除自己发布的讨论");
        d.deleted = true;
        return ok("删除成功", null);
    }

    static Object likeDiscussion(Req r, boolean like) {
        User u = r.user();
        Discussion d = discussion(r, r.var(0));
        if (!like) {
            d.likedBy.remove(u.userId);
            return ok("已取消点赞", null);
        }
        if (d.likedBy.putIfAbsent(u.userId, (long) r.store.nextId()) == null)
            MessageApi.send(r.store, "LIKE_DISCUSSION", d.userId, u.userId, d.id, 0, "赞了你的讨论", d.content);
        return ok("点赞成功", null);
    }

    /** Discussions the caller liked, latest like first (the userId query is ignored: the token decides). */
    static Object myLikes(Req r) {
        User u = r.user();
        List<Discussion> list = new ArrayList<>();
        for (Discussion d : r.store.discussions.values()) if (!d.deleted && d.likedBy.containsKey(u.userId)) list.add(d);
        list.sort(Comparator.comparingLong((Discussion d) -> d.likedBy.get(u.userId)).reversed());
        return page(list, d -> d.likedBy.get(u.userId), false, r.q("cursor"), r.qInt("pageSize", 20),
                d -> discussion(r.store, d, u));
    }

    // ---- comments ----------------------------------------------------------------------------------

    /** parentId 0 = a root comment; otherwise a reply, whose rootId is the root of the parent's thread. */
    static Object addComment(Req r) {
        User u = r.user();
        JsonObject b = r.json();
        Discussion d = discussion(r, str(b, "discussionId"));
        String content = str(b, "content") == null ? "" : str(b, "content").trim();
        if (content.isEmpty()) throw fail("请输入评论内容");
        if (content.length() > 500) throw fail("评论内容不能超过500字");
        long parentId = num(str(b, "parentId"), 0);
        Comment parent = null;
        if (parentId != 0) {
            parent = comment(r, String.valueOf(parentId));
            if (parent.discussionId != d.id) throw fail("回复的评论不属于该讨论");
        }
        int replyUserId = parent == null ? 0 : (int) num(str(b, "replyUserId"), parent.userId);
        int rootId = parent == null ? 0 : parent.rootId != 0 ? parent.rootId : parent.id;
        Comment c = new Comment(r.store.nextId(), d, u.userId, parent == null ? 0 : parent.id, rootId, replyUserId, content, r.ip);
        r.store.comments.put(c.id, c);
        if (rootId != 0) r.store.comments.get(rootId).childCount++;
        d.commentCount++;
        if (parent == null) MessageApi.send(r.store, "COMMENT", d.userId, u.userId, d.id, c.id, "评论了你的讨论", content);
        else MessageApi.send(r.store, "COMMENT", parent.userId, u.userId, d.id, c.id, "回复了你的评论", content);
        return ok("评论成功", obj("commentId", c.id));
    }

    /** Root comments of a discussion, newest first. */
    static Object rootComments(Req r) {
        User u = r.user();
        Discussion d = discussion(r, r.q("discussionId"));
        List<Comment> list = new ArrayList<>();
        for (Comment c : r.store.comments.values()) if (c.discussionId == d.id && c.parentId == 0) list.add(c);
        list.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
        return page(list, c -> c.id, false, r.q("cursor"), r.qInt("pageSize", 10), c -> comment(r.store, c, u));
    }

    /** All replies in a root comment's thread, oldest first. */
    static Object childComments(Req r) {
        User u = r.user();
        Comment root = comment(r, r.q("commentId"));
        List<Comment> list = new ArrayList<>();
        for (Comment c : r.store.comments.values()) if (c.rootId == root.id) list.add(c);
        return page(list, c -> c.id, true, r.q("cursor"), r.qInt("pageSize", 10), c -> comment(r.store, c, u));
    }

    static Object likeComment(Req r, boolean like) {
        User u = r.user();
        Comment c = comment(r, r.var(0));
        if (!like) {
            c.likedBy.remove(u.userId);
            return ok("已取消点赞", null);
        }
        if (c.likedBy.add(u.userId))
            MessageApi.send(r.store, "LIKE_COMMENT", c.userId, u.userId, c.discussionId, c.id, "赞了你的评论", c.content);
        return ok("点赞成功", null);
    }

    // ---- reports -----------------------------------------------------------------------------------

    /** businessType 0 = a discussion (businessId = discussionId), 1 = a comment (businessId = commentId). */
    static Object report(Req r) {
        User u = r.user();
        JsonObject b = r.json();
        String type = str(b, "reportType"), reason = str(b, "reportReason"), businessId = str(b, "businessId");
        long businessType = num(str(b, "businessType"), -1);
        if (businessType == 0) discussion(r, businessId);
        else if (businessType == 1) comment(r, businessId);
        else throw fail("举报对象类型错误");
        if (!r.store.dictHas("sys_tencent_label", type)) throw fail("请选择举报类型");
        if (blank(reason)) throw fail("请填写举报理由");
        r.store.reports.add(obj("userId", u.userId, "businessType", (int) businessType, "businessId", (int) num(businessId, 0),
                "agencyId", (int) num(str(b, "agencyId"), 0), "authorUserId", (int) num(str(b, "authorUserId"), 0),
                "reportType", type, "reportReason", reason.trim(), "createTime", Store.now()));
        return ok("举报成功，我们会尽快处理", null);
    }
}

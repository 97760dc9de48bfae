/*
 * Replacement for the app's backend server, which can't be had: its in-memory state. Reference data
 * (agencies, dictionaries, option trees, system notices, the latest app version) is loaded from the
 * classpath resource /backend/seed.json; users, tokens, SMS codes, WeChat auth codes, discussions,
 * comments, likes, follows, messages, uploads, reports and feedback are made by the requests. The
 * public methods are what tests use to play the outside world (SMS, WeChat) and to check results.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.str;

public final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class User {
        public final int userId;
        public String mobile, phoneCode, nationCode, nickName, avatar = "", sex, location, bio, migrationStatus, openId;
        public boolean nickNameAuditing, bioAuditing, avatarAuditing, deleted;
        /** agencyId -> sequence number of the follow (newer is larger). */
        public final Map<Integer, Long> follows = new LinkedHashMap<>();
        String passwordHash;

        User(int userId, String mobile) { this.userId = userId; this.mobile = mobile; }

        public boolean hasPassword() { return passwordHash != null; }
    }

    static final class Agency {
        final int id;
        final JsonObject seed;
        final double score; // mean of the score items on a 0-10 scale, 0 when unrated
        final int star;

        Agency(JsonObject seed) {
            this.seed = seed;
            this.id = seed.get("agencyId").getAsInt();
            double sum = 0;
            JsonArray scores = seed.getAsJsonArray("scores");
            for (JsonElement e : scores) sum += e.getAsDouble();
            this.score = scores.size() == 0 ? 0 : Math.round(sum / scores.size() * 100) / 100.0;
            this.star = score >= 8 ? 5 : score >= 6 ? 4 : score >= 4 ? 3 : score >= 2 ? 2 : score > 0 ? 1 : 0;
        }

        String s(String key) { String v = str(seed, key); return v == null ? "" : v; }
    }

    public static final class Discussion {
        public final int id, agencyId, userId;
        public final String content, ip;
        public final long createTime;
        public final List<Map<String, Object>> images;
        /** userId -> sequence number of the like. */
        public final Map<Integer, Long> likedBy = new LinkedHashMap<>();
        public int commentCount;
        public boolean deleted;

        Discussion(int id, int agencyId, int userId, String content, List<Map<String, Object>> images, String ip) {
            this.id = id; this.agencyId = agencyId; this.userId = userId; this.content = content;
            this.images = images; this.ip = ip; this.createTime = now();
        }
    }

    public static final class Comment {
        public final int id, discussionId, agencyId, userId, parentId, rootId, replyUserId;
        public final String content, ip;
        public final long createTime;
        public final Set<Integer> likedBy = new HashSet<>();
        public int childCount;

        Comment(int id, Discussion d, int userId, int parentId, int rootId, int replyUserId, String content, String ip) {
            this.id = id; this.discussionId = d.id; this.agencyId = d.agencyId; this.userId = userId;
            this.parentId = parentId; this.rootId = rootId; this.replyUserId = replyUserId;
            this.content = content; this.ip = ip; this.createTime = now();
        }
    }

    public static final class Message {
        /** type: SYSTEM, LIKE_DISCUSSION, LIKE_COMMENT or COMMENT. userId 0 = every user (system notices). */
        public final int id, userId, sendUserId, templateId, discussionId, commentId;
        public final String type, title, content;
        public final long createTime;
        public final Set<Integer> readBy = new HashSet<>();
        String senderName, senderAvatar;

        Message(int id, String type, int userId, int sendUserId, int templateId, int discussionId, int commentId,
                String title, String content, long createTime) {
            this.id = id; this.type = type; this.userId = userId; this.sendUserId = sendUserId;
            this.templateId = templateId; this.discussionId = discussionId; this.commentId = commentId;
            this.title = title; this.content = content; this.createTime = createTime;
        }

        int businessId() { return commentId != 0 ? commentId : discussionId; }
    }

    static final class StoredFile {
        final int ownerId; final String name, type; final byte[] data;
        StoredFile(int ownerId, String name, String type, byte[] data) {
            this.ownerId = ownerId; this.name = name; this.type = type; this.data = data;
        }
    }

    final JsonObject seed;
    final Map<Integer, Agency> agencies = new LinkedHashMap<>();
    /** option id -> its group's id, for the three option trees. */
    final Map<String, String> optionParent = new HashMap<>();
    final Map<String, String> optionLabel = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();   // mobile#scene -> code
    final Set<String> verified = new HashSet<>();          // mobile#scene checked, for reset / deactivate
    final Map<String, String> wxCodes = new HashMap<>();   // unused WeChat auth code -> openId
    final Map<Integer, Discussion> discussions = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>(),
            applications = new ArrayList<>(), deactivations = new ArrayList<>();
    private int lastId = 10000;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend/seed.json", e);
        }
        for (JsonElement e : seed.getAsJsonArray("agencies")) {
            Agency a = new Agency(e.getAsJsonObject());
            agencies.put(a.id, a);
        }
        for (Map.Entry<String, JsonElement> tree : seed.getAsJsonObject("options").entrySet())
            for (JsonElement g : tree.getValue().getAsJsonArray()) {
                String gid = str(g.getAsJsonObject(), "id");
                optionLabel.put(gid, str(g.getAsJsonObject(), "label"));
                JsonArray children = g.getAsJsonObject().getAsJsonArray("children");
                if (children != null) for (JsonElement c : children) {
                    optionParent.put(str(c.getAsJsonObject(), "id"), gid);
                    optionLabel.put(str(c.getAsJsonObject(), "id"), str(c.getAsJsonObject(), "label"));
                }
            }
        JsonObject sender = seed.getAsJsonObject("systemSender");
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            long t = LocalDateTime.parse(str(n, "createTime"), TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
            Message m = new Message(nextId(), "SYSTEM", 0, 0, n.get("templateId").getAsInt(), 0, 0,
                    str(n, "title"), str(n, "content"), t);
            m.senderName = str(sender, "nickName");
            m.senderAvatar = str(sender, "avatar");
            messages.put(m.id, m);
        }
    }

    // ---- used by tests --------------------------------------------------------------------------

    /** Stand-in for SMS delivery: the last code sent to this mobile for this scene ("1".."5"), or null. */
    public synchronized String smsCode(String mobile, String scene) { return smsCodes.get(mobile + "#" + scene); }

    /** Stand-in for WeChat's OAuth: a fresh auth code, as the WeChat app hands back for this openId. */
    public synchronized String issueWeChatAuthCode(String openId) {
        String code = "wx" + randomHex(12);
        wxCodes.put(code, openId);
        return code;
    }

    /** A new account for this mobile (+86/CN); password may be null (as after an SMS login). */
    public synchronized User createUser(String mobile, String password) {
        if (user(mobile) != null) throw new IllegalStateException("mobile already registered: " + mobile);
        User u = newUser(mobile, "+86", "CN");
        if (password != null) u.passwordHash = hash(password);
        return u;
    }

    /** A fresh login token for this mobile's account, creating the account when there is none. */
    public synchronized String tokenFor(String mobile) {
        User u = user(mobile);
        return login(u != null ? u : newUser(mobile, "+86", "CN"));
    }

    /** The active (not deactivated) account of this mobile, or null. */
    public synchronized User user(String mobile) {
        for (User u : users.values()) if (!u.deleted && u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The account behind a token, or null when the token is unknown, ended, or its account is gone. */
    public synchronized User userForToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        User u = id == null ? null : users.get(id);
        return u == null || u.deleted ? null : u;
    }

    /** Stand-in for the moderators: accepts this account's pending nickname/bio/avatar changes. */
    public synchronized void approveAudit(String mobile) {
        User u = user(mobile);
        u.nickNameAuditing = u.bioAuditing = u.avatarAuditing = false;
    }

    public synchronized List<Discussion> discussions() { return new ArrayList<>(discussions.values()); }
    public synchronized List<Comment> comments() { return new ArrayList<>(comments.values()); }
    public synchronized List<Message> messages() { return new ArrayList<>(messages.values()); }
    public synchronized List<Map<String, Object>> reports() { return new ArrayList<>(reports); }
    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }
    public synchronized List<Map<String, Object>> applications() { return new ArrayList<>(applications); }
    public synchronized List<Map<String, Object>> deactivations() { return new ArrayList<>(deactivations); }

    /** Bytes of an uploaded file by the path the server returned (e.g. "/upload/discussion/10001.jpg"), or null. */
    public synchronized byte[] file(String path) { StoredFile f = files.get(path); return f == null ? null : f.data; }

    // ---- used by the endpoints (called under the store's lock) -----------------------------------

    int nextId() { return ++lastId; }

    static long now() { return Instant.now().getEpochSecond(); }

    static String format(long epochSeconds) {
        return TIME.format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()));
    }

    static String today() { return LocalDate.now().toString(); }

    User newUser(String mobile, String phoneCode, String nationCode) {
        User u = new User(nextId(), mobile);
        u.phoneCode = phoneCode == null ? "+86" : phoneCode;
        u.nationCode = nationCode == null ? "CN" : nationCode;
        u.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(u.userId, u);
        return u;
    }

    User userByOpenId(String openId) {
        for (User u : users.values()) if (!u.deleted && openId.equals(u.openId)) return u;
        return null;
    }

    String login(User u) {
        String token = randomHex(16);
        tokens.put(token, u.userId);
        return token;
    }

    void endTokens(User u) { tokens.values().removeIf(id -> id == u.userId); }

    String sendSms(String mobile, String scene) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(mobile + "#" + scene, code);
        return code;
    }

    /** Checks the SMS code of (mobile, scene); a used code is gone once consume is true. */
    void checkSms(String mobile, String scene, String code, boolean consume) {
        String key = mobile + "#" + scene;
        if (BackendServer.blank(code) || !code.trim().equals(smsCodes.get(key))) throw fail("验证码错误或已失效");
        if (consume) smsCodes.remove(key);
    }

    JsonArray dict(String type) {
        JsonArray a = seed.getAsJsonObject("dicts").getAsJsonArray(type);
        return a == null ? new JsonArray() : a;
    }

    boolean dictHas(String type, String value) {
        for (JsonElement e : dict(type)) if (str(e.getAsJsonObject(), "dictValue").equals(value)) return true;
        return false;
    }

    Agency agency(String id) {
        Agency a = agencies.get((int) BackendServer.num(id, -1));
        if (a == null) throw fail("机构不存在");
        return a;
    }

    static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

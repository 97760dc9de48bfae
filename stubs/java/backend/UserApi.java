/*
 * Replacement for the app's backend server, which can't be had: profile and reference-data
 * endpoints (mig/user/get-user-info|audit-info-item|upload-avatar|feedback, system/dict/data/type,
 * app/business/select/option, app/version/latest) and the download of the APK the version names.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.Store.StoredFile;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.Set;

import static backend.BackendServer.*;

final class UserApi {

    static void register(BackendServer s) {
        s.on("GET", "mig/user/get-user-info", UserApi::userInfo);
        s.on("POST", "mig/user/audit-info-item", UserApi::auditInfo);
        s.on("POST", "mig/user/upload-avatar", UserApi::uploadAvatar);
        s.on("POST", "mig/user/feedback", UserApi::feedback);
        s.on("GET", "system/dict/data/type/{}", r -> { r.user(); return r.store.dict(r.var(0)); });
        s.on("GET", "app/business/select/option/{}", UserApi::options);
        s.on("GET", "app/version/latest", UserApi::latestVersion);
        s.on("GET", "download/{}", UserApi::downloadApk);
    }

    static Object userInfo(Req r) {
        User u = r.user();
        return obj("userId", u.userId, "nickName", u.nickName, "phoneCode", u.phoneCode, "nationCode", u.nationCode,
                "mobile", u.mobile, "status", 0, "delFlag", 0, "avatar", u.avatar, "sex", u.sex,
                "location", u.location, "bio", u.bio, "migrationStatus", u.migrationStatus,
                "followersCount", "0", "followingCount", String.valueOf(u.follows.size()),
                "userInfoStatus", obj("bioAuditingFlag", u.bioAuditing, "nickNameAuditingFlag", u.nickNameAuditing,
                        "avatarAuditingFlag", u.avatarAuditing));
    }

    /** nickName, bio and avatar go to review (their flag stays set until approved); the others apply at once. */
    static Object auditInfo(Req r) {
        User u = r.user();
        String type = str(r.json(), "auditType"), content = str(r.json(), "content");
        if (content == null) throw fail("内容不能为空");
        switch (type == null ? "" : type) {
            case "nickName":
                if (blank(content)) throw fail("昵称不能为空");
                u.nickName = content.trim();
                u.nickNameAuditing = true;
                break;
            case "bio":
                u.bio = content;
                u.bioAuditing = true;
                break;
            case "avatar":
                StoredFile f = r.store.files.get(content);
                if (f == null || f.ownerId != u.userId) throw fail("头像文件不存在，请重新上传");
                u.avatar = content;
                u.avatarAuditing = true;
                break;
            case "sex":
                if (!Set.of("0", "1", "2").contains(content)) throw fail("性别取值无效");
                u.sex = content;
                break;
            case "location":
                if (blank(content)) throw fail("常住地不能为空");
                u.location = content;
                break;
            case "migrationStatus":
                if (!r.store.dictHas("app_migration_status", content)) throw fail("移民状态取值无效");
                u.migrationStatus = content;
                break;
            default:
                throw fail("不支持修改该资料");
        }
        return ok("提交成功", null);
    }

    /** File extension of an upload's name (".jpg" when it has none). */
    static String extension(Part p) {
        String n = p.filename == null ? "" : p.filename;
        int dot = n.lastIndexOf('.');
        String ext = dot < 0 ? "" : n.substring(dot).toLowerCase();
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
    }

    /** Keeps an upload under a new path; a wildcard type such as "image/*" is made exact from the extension. */
    static String store(Req r, User u, Part p, String dir) {
        if (p.data.length == 0) throw fail("上传的文件为空");
        String ext = extension(p), path = "/" + dir + "/" + r.store.nextId() + ext;
        String type = p.type != null && !p.type.contains("*") ? p.type
                : "image/" + (ext.equals(".jpg") ? "jpeg" : ext.substring(1));
        r.store.files.put(path, new StoredFile(u.userId, p.filename == null ? "" : p.filename, type, p.data));
        return path;
    }

    static Object uploadAvatar(Req r) {
        User u = r.user();
        return ok("上传成功", obj("avatarPath", store(r, u, r.file("file"), "avatar")));
    }

    static Object feedback(Req r) {
        User u = r.user();
        String type = str(r.json(), "type"), content = str(r.json(), "content");
        if (!r.store.dictHas("app_user_feedback_type", type)) throw fail("请选择反馈类型");
        if (blank(content)) throw fail("请填写反馈内容");
        r.store.feedback.add(obj("userId", u.userId, "type", type, "content", content, "createTime", Store.now()));
        return ok("感谢您的反馈", null);
    }

    static Object options(Req r) {
        r.user();
        JsonElement tree = r.store.seed.getAsJsonObject("options").get(r.var(0));
        if (tree == null) throw fail("选项类型不存在");
        return tree;
    }

    static Object latestVersion(Req r) {
        String platform = blank(r.q("platform")) ? "Android" : r.q("platform");
        for (JsonElement e : r.store.seed.getAsJsonArray("versions")) {
            if (!str(e.getAsJsonObject(), "platform").equalsIgnoreCase(platform)) continue;
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.remove("apkSize");
            v.addProperty("downloadUrl", r.baseUrl + str(v, "downloadUrl").replaceAll("^/+", ""));
            return ok("查询成功", v);
        }
        throw fail("暂无该平台的版本信息");
    }

    /** The APK a version names: a generated payload of the size the seed gives. */
    static Object downloadApk(Req r) {
        for (JsonElement e : r.store.seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (!str(v, "downloadUrl").equals("/download/" + r.var(0))) continue;
            byte[] apk = new byte[v.get("apkSize").getAsInt()];
            new Random(v.get("versionCode").getAsLong()).nextBytes(apk);
            System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
            return new Reply(apk, "application/vnd.android.package-archive");
        }
        throw fail("文件不存在");
    }
}

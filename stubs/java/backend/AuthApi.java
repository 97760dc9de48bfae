/*
 * Replacement for the app's backend server, which can't be had: sign-in and account endpoints
 * (sms/send, auth/*, logout, mig/user/check-bind|check-mobile|update-mobile|reset-password|
 * update-password). SMS scenes: 1 login, 2 change password, 3 bind / change mobile, 4 deactivate,
 * 5 reset a forgotten password.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.Store.User;
import carrier.CarrierAuth;
import com.google.gson.JsonObject;

import java.util.Set;

import static backend.BackendServer.*;

final class AuthApi {
    private static final Set<String> SCENES = Set.of("1", "2", "3", "4", "5");

    static void register(BackendServer s) {
        s.on("POST", "sms/send", AuthApi::sendSms);
        s.on("POST", "auth/sms-login", AuthApi::smsLogin);
        s.on("POST", "auth/login", AuthApi::passwordLogin);
        s.on("POST", "auth/wx-login", AuthApi::wxLogin);
        s.on("POST", "auth/bind-mobile", AuthApi::bindMobile);
        s.on("POST", "auth/one-click-login", AuthApi::oneClickLogin);
        s.on("POST", "auth/deactivate-account", AuthApi::deactivate);
        s.on("POST", "logout", AuthApi::logout);
        s.on("POST", "mig/user/check-bind", AuthApi::checkBind);
        s.on("POST", "mig/user/check-mobile", AuthApi::checkMobile);
        s.on("POST", "mig/user/update-mobile", AuthApi::updateMobile);
        s.on("POST", "mig/user/reset-password", AuthApi::resetPassword);
        s.on("POST", "mig/user/update-password", AuthApi::updatePassword);
    }

    private static String mobile(JsonObject b) {
        String m = str(b, "mobile");
        if (blank(m) || !m.trim().matches("\\d{5,15}")) throw fail("请输入正确的手机号");
        return m.trim();
    }

    private static Object token(String token) { return ok("登录成功", obj("token", token)); }

    private static User findOrCreate(Req r, String mobile) {
        User u = r.store.user(mobile);
        return u != null ? u : r.store.newUser(mobile, str(r.json(), "phoneCode"), str(r.json(), "nationCode"));
    }

    static Object sendSms(Req r) {
        String mobile = mobile(r.json()), scene = str(r.json(), "scene");
        if (!SCENES.contains(scene)) throw fail("验证码类型错误");
        r.store.sendSms(mobile, scene);
        return ok("验证码已发送", null);
    }

    /** Scene 1 (or none): find-or-create the account and sign in. Scene 4: only proves the code before deactivation. */
    static Object smsLogin(Req r) {
        String mobile = mobile(r.json()), scene = str(r.json(), "scene");
        if (blank(scene)) scene = "1";
        if ("4".equals(scene)) {
            if (r.store.user(mobile) == null) throw fail("该手机号未注册");
            r.store.checkSms(mobile, scene, str(r.json(), "code"), true);
            r.store.verified.add(mobile + "#4");
            return ok("验证成功", null);
        }
        r.store.checkSms(mobile, scene, str(r.json(), "code"), true);
        return token(r.store.login(findOrCreate(r, mobile)));
    }

    static Object passwordLogin(Req r) {
        String mobile = mobile(r.json()), password = str(r.json(), "password");
        if (blank(password)) throw fail("请输入密码");
        User u = r.store.user(mobile);
        // a number is an account only with its calling code: +852 5123 0001 is not +86 5123 0001
        if (u == null || !u.phoneCode.equals(str(r.json(), "phoneCode"))) throw fail("手机号或密码错误");
        if (!u.hasPassword()) throw fail("该账号未设置密码，请使用验证码登录");
        if (!u.passwordHash.equals(Store.hash(password))) throw fail("手机号或密码错误");
        return token(r.store.login(u));
    }

    /** A bound openId signs in (the code is used up); an unbound one gets WX_NOT_BOUND and its code stays valid for bind-mobile. */
    static Object wxLogin(Req r) {
        String code = str(r.json(), "code");
        String openId = code == null ? null : r.store.wxCodes.get(code);
        if (openId == null) throw new ApiError(WX_AUTH_CODE_INVALID, "微信授权已失效，请重新授权");
        User u = r.store.userByOpenId(openId);
        if (u == null) throw new ApiError(WX_NOT_BOUND, "该微信尚未绑定手机号，请先绑定");
        r.store.wxCodes.remove(code);
        return token(r.store.login(u));
    }

    /** Authorization carries the WeChat auth code of the failed wx-login. */
    static Object bindMobile(Req r) {
        String code = r.token();
        String openId = code == null ? null : r.store.wxCodes.get(code);
        if (openId == null) throw new ApiError(WX_AUTH_CODE_INVALID, "微信授权已失效，请重新授权");
        String mobile = mobile(r.json());
        r.store.checkSms(mobile, "3", str(r.json(), "code"), false);
        User u = r.store.user(mobile);
        boolean confirm = r.json().has("confirm") && r.json().get("confirm").getAsBoolean();
        if (u != null && u.openId != null && !u.openId.equals(openId) && !confirm)
            throw new ApiError(PHONE_FORCED_OVER, "该手机号已绑定其他微信，是否继续绑定");
        User previous = r.store.userByOpenId(openId);
        if (previous != null) previous.openId = null;
        u = findOrCreate(r, mobile);
        u.openId = openId;
        r.store.checkSms(mobile, "3", str(r.json(), "code"), true);
        r.store.wxCodes.remove(code);
        return token(r.store.login(u));
    }

    static Object oneClickLogin(Req r) {
        String accessToken = str(r.json(), "accessToken");
        String mobile = accessToken == null ? null : CarrierAuth.phoneForToken(accessToken);
        if (mobile == null) throw fail("一键登录授权无效，请使用其他方式登录");
        return token(r.store.login(findOrCreate(r, mobile)));
    }

    static Object deactivate(Req r) {
        User u = r.user();
        if (!r.store.verified.remove(u.mobile + "#4")) throw fail("请先完成短信验证");
        JsonObject b = r.json();
        r.store.deactivations.add(obj("userId", u.userId, "mobile", u.mobile, "reasonType", str(b, "reasonType"),
                "content", str(b, "content"), "createTime", Store.now()));
        u.deleted = true;
        u.openId = null;
        r.store.endTokens(u);
        return ok("账号已注销", null);
    }

    static Object logout(Req r) {
        r.user();
        r.store.tokens.remove(r.token());
        return ok("退出成功", null);
    }

    static Object checkBind(Req r) {
        User u = r.user(), owner = r.store.user(mobile(r.json()));
        if (owner != null && owner != u) throw fail("该手机号已被其他账号绑定");
        return ok("手机号可用", null);
    }

    /** Scenes 2 and 3 check the signed-in user's own mobile; scene 5 (signed out) allows reset-password next. */
    static Object checkMobile(Req r) {
        String mobile = mobile(r.json()), scene = str(r.json(), "scene");
        if ("2".equals(scene) || "3".equals(scene)) {
            if (!mobile.equals(r.user().mobile)) throw fail("手机号与当前账号不一致");
        } else if ("5".equals(scene)) {
            if (r.store.user(mobile) == null) throw fail("该手机号未注册");
        } else {
            throw fail("验证码类型错误");
        }
        r.store.checkSms(mobile, scene, str(r.json(), "code"), true);
        if ("5".equals(scene)) r.store.verified.add(mobile + "#5");
        return ok("验证成功", null);
    }

    static Object updateMobile(Req r) {
        User u = r.user();
        String mobile = mobile(r.json()), scene = str(r.json(), "scene");
        if (mobile.equals(u.mobile)) throw fail("新手机号不能与当前手机号相同");
        if (r.store.user(mobile) != null) throw fail("该手机号已被其他账号绑定");
        r.store.checkSms(mobile, blank(scene) ? "3" : scene, str(r.json(), "code"), true);
        u.mobile = mobile;
        if (str(r.json(), "phoneCode") != null) u.phoneCode = str(r.json(), "phoneCode");
        if (str(r.json(), "nationCode") != null) u.nationCode = str(r.json(), "nationCode");
        r.store.tokens.remove(r.token());
        return token(r.store.login(u));
    }

    private static String newPassword(JsonObject b) {
        String p = str(b, "password"), again = str(b, "confirmPassword");
        if (blank(p)) throw fail("请输入新密码");
        if (!p.equals(again)) throw fail("两次输入的密码不一致");
        return p;
    }

    static Object resetPassword(Req r) {
        String mobile = mobile(r.json()), password = newPassword(r.json());
        User u = r.store.user(mobile);
        if (u == null) throw fail("该手机号未注册");
        if (!r.store.verified.remove(mobile + "#5")) throw fail("请先完成短信验证");
        u.passwordHash = Store.hash(password);
        return ok("密码重置成功", null);
    }

    static Object updatePassword(Req r) {
        User u = r.user();
        u.passwordHash = Store.hash(newPassword(r.json()));
        return ok("密码修改成功", null);
    }
}

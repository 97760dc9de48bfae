/*
 * Walks each sign-in and account-recovery path through the login activities under Robolectric,
 * with the backend test server issuing users, SMS codes, WeChat auth codes and tokens. Each test
 * starts signed out because setUp clears the saved token. Success is judged by next, which waits
 * until the app starts a given activity, and by assertSignedIn, which maps the saved token back to
 * a mobile through the server store. Negative tests check the latest toast and that neither a
 * token nor a started activity appears.
 */
package com.brinodex.app;

import static com.brinodex.app.AppTestSupport.pickCountry;
import static com.brinodex.app.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.WebViewActivity;
import com.brinodex.app.activity.login.BindPhoneActivity;
import com.brinodex.app.activity.login.ForgotPasswordActivity;
import com.brinodex.app.activity.login.ForgotPasswordTwoActivity;
import com.brinodex.app.activity.login.OneLoginActivity;
import com.brinodex.app.activity.login.OtherLoginActivity;
import com.brinodex.app.activity.login.PasswordLoginActivity;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Login and account recovery through their screens: one-click, SMS, password, WeChat + bind, forgot password, agreements. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Tests that expect no sign-in assert a null token, which holds only if no token is left
        // saved from earlier.
        new TokenManager(app).clearToken();
    }

    /**
     * performClick runs the listener even on a disabled view, so the assertion first checks that a
     * user could press the button; the message names the view's resource entry.
     */
    private static void click(Activity a, int id) {
        assertTrue("enabled: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /**
     * Started intents are taken from the application one at a time until one targets the expected
     * class, so intents for other screens started meanwhile are consumed and lost. The
     * AtomicReference carries the match out of the lambda.
     */
    private Intent next(Class<?> expected) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppTestSupport.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) next.set(i);
            return next.get() != null;
        });
        return next.get();
    }

    /**
     * The token must exist and the store must resolve it to the given mobile, which ties the saved
     * session to the right user.
     */
    private void assertSignedIn(String mobile) {
        String token = new TokenManager(app).getToken();
        assertNotNull(token);
        assertEquals(mobile, server.store().userForToken(token).mobile);
    }

    /** Types the number, asks for the code, reads it as the SMS would deliver it and types it. */
    private void enterSmsCode(Activity a, String mobile, String scene) {
        type(a, R.id.iphone_edit, mobile);
        click(a, R.id.primary);
        AppTestSupport.waitFor(() -> server.store().smsCode(mobile, scene) != null);
        type(a, R.id.code_edit, server.store().smsCode(mobile, scene));
    }

    @Test
    public void oneClickLoginSignsInWithThisDevicesNumber() {
        // The device reports its number with the +86 prefix, while the signed-in mobile checked
        // below has none.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613900010001");
        OneLoginActivity a = Robolectric.buildActivity(OneLoginActivity.class).setup().get();

        click(a, R.id.other_login_btn);
        // The other-login button must open OtherLoginActivity with type "1".
        assertEquals("1", next(OtherLoginActivity.class).getStringExtra("type"));

        click(a, R.id.one_login_btn);
        next(HomeActivity.class);
        assertSignedIn("13900010001");
    }

    @Test
    public void smsLoginWithPickedCountryCode() {
        String mobile = "51230001";
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        // The country is picked before the number is typed, and the server must record its code on
        // the new user.
        pickCountry(a, "中国香港 (+852)");
        assertEquals("+852", ((TextView) a.findViewById(R.id.country_code_text)).getText().toString());

        enterSmsCode(a, mobile, "1");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        click(a, R.id.login_btn);
        next(HomeActivity.class);
        assertSignedIn(mobile);
        assertEquals("+852", server.store().user(mobile).phoneCode);
    }

    @Test
    public void passwordLoginRemembersCredentials() {
        String mobile = "13900010002";
        server.store().createUser(mobile, "abc123");
        PasswordLoginActivity a = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(a, R.id.iphone_edit, mobile);
        type(a, R.id.code_edit, "abc123");
        ((CheckBox) a.findViewById(R.id.checkbox1)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkbox2)).setChecked(true);
        click(a, R.id.login_btn);
        next(HomeActivity.class);
        assertSignedIn(mobile);

        PasswordLoginActivity again = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        assertEquals(mobile, ((EditText) again.findViewById(R.id.iphone_edit)).getText().toString());
        assertEquals("abc123", ((EditText) again.findViewById(R.id.code_edit)).getText().toString());
        assertTrue(again.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void passwordLoginWithPickedCountryCode() {
        String mobile = "51230002";
        // The user already holds +852, so the picked country code must match it for the password
        // to be accepted.
        server.store().createUser(mobile, "abc123").phoneCode = "+852";
        PasswordLoginActivity a = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        pickCountry(a, "中国香港 (+852)");
        type(a, R.id.iphone_edit, mobile);
        type(a, R.id.code_edit, "abc123");
        ((CheckBox) a.findViewById(R.id.checkbox2)).setChecked(true);
        click(a, R.id.login_btn);
        next(HomeActivity.class);
        assertSignedIn(mobile);
    }

    /** The WeChat app's answer to the auth request, as it delivers it to WXEntryActivity. */
    private void deliverWeChatAuth(String code) {
        // Only a success response with the issued code is serialized into the extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 638058496;
        String pkg = "com.tencent.mm";
        // The last extra is computed from the content, SDK version and package given beside it, so
        // all four must change together; building WXEntryActivity then makes it handle this intent
        // as the delivered answer.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, pkg));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void weChatLoginBindsPhoneFirstThenSignsInDirectly() {
        OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.wx_icon);
        // the auth request goes to the WeChat app, which this machine has not
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        String mobile = "13900010003";
        // The first code for this openid has no bound phone, so the app must go to
        // BindPhoneActivity and keep the code in MyApplication.temporaryToken.
        String code = server.store().issueWeChatAuthCode("openid-login-1");
        deliverWeChatAuth(code);
        next(BindPhoneActivity.class);
        assertEquals(code, MyApplication.temporaryToken);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // Binding uses its own SMS scene, and the server must then store the openid on that user.
        enterSmsCode(bind, mobile, "3");
        click(bind, R.id.login_btn);
        next(HomeActivity.class);
        assertSignedIn(mobile);
        assertEquals("openid-login-1", server.store().user(mobile).openId);

        // Signed out again, a fresh code for the same openid must go straight to HomeActivity,
        // since the openid is now bound.
        new TokenManager(app).clearToken();
        deliverWeChatAuth(server.store().issueWeChatAuthCode("openid-login-1"));
        next(HomeActivity.class);
        assertSignedIn(mobile);
    }

    @Test
    public void forgotPasswordResetsItWhileLoggedOut() {
        String mobile = "13900010004";
        server.store().createUser(mobile, "old123");
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        click(login, R.id.forgot_password);
        Intent step1 = next(ForgotPasswordActivity.class);

        ForgotPasswordActivity one = Robolectric.buildActivity(ForgotPasswordActivity.class, step1).setup().get();
        enterSmsCode(one, mobile, "5");
        click(one, R.id.login_btn);
        Intent step2 = next(ForgotPasswordTwoActivity.class);
        // Step two must receive the number that passed the SMS check in the phone extra.
        assertEquals(mobile, step2.getStringExtra("phone"));

        ForgotPasswordTwoActivity two = Robolectric.buildActivity(ForgotPasswordTwoActivity.class, step2).setup().get();
        type(two, R.id.iphone_edit, "new456");
        type(two, R.id.code_edit, "new456");
        click(two, R.id.login_btn);
        // Saving the new password ends at StartActivity, not at the home screen.
        next(StartActivity.class);

        AtomicReference<String> token = new AtomicReference<>();
        // A direct login with the new password confirms the reset on the server. onFail also fills
        // the reference, so the wait ends on failure and the lookup of a bad token then fails the
        // test.
        LoginNetManager.passwordLogin(app, mobile, "new456", "+86", "CN", new LoginInterfaces() {
            @Override
            public void onSuccess(String t) {
                token.set(t);
            }

            @Override
            public void onFail(String c) {
                token.set("fail " + c);
            }
        });
        AppTestSupport.waitFor(() -> token.get() != null);
        assertEquals(mobile, server.store().userForToken(token.get()).mobile);
    }

    @Test
    public void agreementLinksOpenTheWebPage() {
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        CheckBox box = a.findViewById(R.id.checkbox);
        Spanned text = (Spanned) box.getText();
        // The agreement checkbox text carries exactly two clickable spans; the second opens the
        // privacy page.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(box);
        Intent page = next(WebViewActivity.class);
        assertEquals("https://portal.example/privacy-policy.html", page.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen takes its title from what it was started with and must show the privacy
        // policy title.
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void wrongSmsCodeDoesNotSignIn() {
        String mobile = "13900010005";
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        enterSmsCode(a, mobile, "1");
        String right = server.store().smsCode(mobile, "1");
        // Whatever the real code is, the typed code differs from it: 111111 if the right one is
        // 000000, otherwise 000000.
        type(a, R.id.code_edit, right.equals("000000") ? "111111" : "000000");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        click(a, R.id.login_btn);
        // Any toast ends the wait; it must then be the wrong-code message, with no token saved and
        // no screen started.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertNull(new TokenManager(app).getToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weakPasswordIsRefusedBeforeAnyRequest() {
        String mobile = "13900010006";
        server.store().createUser(mobile, "abc123");
        PasswordLoginActivity a = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(a, R.id.iphone_edit, mobile);
        // A letters-only password is refused with a toast before any request, so the login button
        // is still enabled for the click check.
        type(a, R.id.code_edit, "abcdef");
        ((CheckBox) a.findViewById(R.id.checkbox2)).setChecked(true);
        click(a, R.id.login_btn);
        assertEquals("密码必须包含字母和数字，或字母和特殊字符，或数字和特殊字符", ShadowToast.getTextOfLatestToast());

        // The reset screen is started directly with the unLogin type and the phone, skipping step
        // one.
        Intent reset = new Intent(app, ForgotPasswordTwoActivity.class).putExtra("type", "unLogin").putExtra("phone", mobile);
        ForgotPasswordTwoActivity two = Robolectric.buildActivity(ForgotPasswordTwoActivity.class, reset).setup().get();
        type(two, R.id.iphone_edit, "abcdef");
        type(two, R.id.code_edit, "abcdef");
        click(two, R.id.login_btn);
        assertEquals("密码必须包含字母和数字，或字母和特殊字符，或数字和特殊字符", ShadowToast.getTextOfLatestToast());
        // A strong password that differs from the first field triggers the mismatch toast, and
        // still nothing is saved or started.
        type(two, R.id.code_edit, "abc124");
        click(two, R.id.login_btn);
        assertEquals("两次输入的密码不匹配", ShadowToast.getTextOfLatestToast());
        assertNull(new TokenManager(app).getToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uncheckedAgreementAsksFirst() {
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        // Without the box checked, the WeChat button only shows a toast.
        a.findViewById(R.id.wx_icon).performClick();
        assertEquals("请先勾选同意相关协议后再进行微信登录", ShadowToast.getTextOfLatestToast());

        type(a, R.id.iphone_edit, "13900010007");
        type(a, R.id.code_edit, "123456");
        // With the box unchecked, login shows the agreement dialog instead of sending a request.
        click(a, R.id.login_btn);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        CheckBox box = a.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        // Confirming checks the box and closes the dialog, but does not log in, so the store still
        // has no user for this number.
        agreement.findViewById(R.id.btnConfirm).performClick();
        assertTrue(box.isChecked());
        assertFalse(agreement.isShowing());
        assertNull(server.store().user("13900010007"));
    }
}

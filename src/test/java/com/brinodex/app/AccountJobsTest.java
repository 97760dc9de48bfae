/*
 * Drives the settings flows end to end under Robolectric against a local backend. Each test gets a
 * fresh user with a known password and a saved token, then taps through the real activities. SMS
 * codes are read straight from the server's store. Results are checked on screen, in that store,
 * and by calling LoginNetManager directly through call(), which turns its callback into an "ok:"
 * or "fail:" string.
 */
package com.brinodex.app;

import static com.brinodex.app.AppTestSupport.follow;
import static com.brinodex.app.AppTestSupport.pickCountry;
import static com.brinodex.app.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.brinodex.app.activity.login.ForgotPasswordActivity;
import com.brinodex.app.activity.login.ForgotPasswordTwoActivity;
import com.brinodex.app.activity.mine.ApplyLogoutActivity;
import com.brinodex.app.activity.mine.LogoutActivity;
import com.brinodex.app.activity.mine.NumberSecureActivity;
import com.brinodex.app.activity.mine.OpinionActivity;
import com.brinodex.app.activity.mine.PhoneBindActivity;
import com.brinodex.app.activity.mine.SettingActivity;
import com.brinodex.app.activity.mine.SubSuccessActivity;
import com.brinodex.app.activity.mine.VerifyActivity;
import com.brinodex.app.activity.mine.VerifyTreeActivity;
import com.brinodex.app.activity.mine.VerifyTwoActivity;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Settings: log out, change the bound mobile, change the password, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Every test user starts with this password, which the login checks reuse.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Static, so it counts across the tests in this class and gives each test its own mobile.
     */
    private static int next = 0;
    private BackendServer server;
    private Context context;
    private String mobile;
    private SettingActivity setting;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // For example, the first test gets next 1 and the mobile "13700000001".
        mobile = "1370000" + String.format("%04d", ++next);
        server.store().createUser(mobile, PASSWORD);
        // The token issued by the server is saved before any screen opens, so the activities start
        // logged in.
        new TokenManager(context).saveToken(server.store().tokenFor(mobile));
        // Waits for one getUserInfo round trip with that token before the settings screen is
        // built.
        AppTestSupport.waitFor(() -> !call(cb -> LoginNetManager.getUserInfo(context,
                new TokenManager(context).getToken(), cb)).isEmpty());
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Runs an app call and waits for its answer: "ok:..." or "fail:...". */
    private String call(java.util.function.Consumer<LoginInterfaces> request) {
        // Holds the answer written by the callback; waitFor polls until it is set.
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new LoginInterfaces() {
            @Override
            public void onSuccess(String msg) {
                result.set("ok:" + msg);
            }

            @Override
            public void onFail(String msg) {
                result.set("fail:" + msg);
            }
        });
        // Returns only once one of the two callbacks has run.
        AppTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    private String passwordLogin(String phone, String password) {
        // Always logs in with the +86 / CN country pair.
        return call(cb -> LoginNetManager.passwordLogin(context, phone, password, "+86", "CN", cb));
    }

    private void confirmDialog() {
        // Presses the confirm button of the most recently created dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void logoutEndsTheToken() {
        // The token is read before logout so that it can be tried again after the app has dropped
        // it.
        String token = new TokenManager(context).getToken();
        setting.findViewById(R.id.exit_login_btn).performClick();
        confirmDialog();
        // Logout counts as complete once the settings activity is finishing.
        AppTestSupport.waitFor(setting::isFinishing);
        assertNull(new TokenManager(context).getToken());
        // The server must reject the old token with 401 as well; it is not enough that the app
        // forgot it.
        assertTrue(call(cb -> LoginNetManager.getUserInfo(context, token, cb)).startsWith("fail:401"));
    }

    @Test
    public void changedMobileLogsInWithTheNewNumber() {
        String newMobile = "5123" + String.format("%04d", next); // a Hong Kong number, picked as +852 below
        setting.findViewById(R.id.re1).performClick();
        PhoneBindActivity bind = follow(setting, PhoneBindActivity.class);
        bind.findViewById(R.id.replace_btn).performClick();
        VerifyActivity verify = follow(bind, VerifyActivity.class);
        type(verify, R.id.iphone_edit, mobile);
        verify.findViewById(R.id.primary).performClick();
        // The flow moves on only once the server has stored an SMS code for this mobile under type
        // "3".
        AppTestSupport.waitFor(() -> server.store().smsCode(mobile, "3") != null);
        type(verify, R.id.code_edit, server.store().smsCode(mobile, "3"));
        verify.findViewById(R.id.login_btn).performClick();
        AppTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        VerifyTwoActivity two = follow(verify, VerifyTwoActivity.class);

        type(two, R.id.iphone_edit, mobile);
        two.findViewById(R.id.complete_btn).performClick();
        // Entering the number that is already bound is refused with a toast, and no next screen
        // opens.
        AppTestSupport.waitFor(() -> "请勿输入当前绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity also consumes the intent, so the later peek only sees the next
        // start.
        assertNull(shadowOf(two).getNextStartedActivity());

        type(two, R.id.iphone_edit, newMobile);
        two.findViewById(R.id.complete_btn).performClick();
        AppTestSupport.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        VerifyTreeActivity three = follow(two, VerifyTreeActivity.class);
        // Picking the +852 entry is what the later assertion on phoneCode checks.
        pickCountry(three, "中国香港 (+852)");
        type(three, R.id.iphone_edit, newMobile);
        three.findViewById(R.id.primary).performClick();
        AppTestSupport.waitFor(() -> server.store().smsCode(newMobile, "3") != null);
        type(three, R.id.code_edit, server.store().smsCode(newMobile, "3"));
        three.findViewById(R.id.complete_btn).performClick();
        AppTestSupport.waitFor(() -> shadowOf(three).peekNextStartedActivity() != null);
        PhoneBindActivity shown = follow(three, PhoneBindActivity.class);

        // The bind screen must show the new number.
        assertEquals(newMobile, ((TextView) shown.findViewById(R.id.phone_number)).getText().toString());
        // The server must map the app's current token to the new mobile.
        assertEquals(newMobile, server.store().userForToken(new TokenManager(context).getToken()).mobile);
        assertEquals("+852", server.store().user(newMobile).phoneCode);
        assertTrue(call(cb -> LoginNetManager.passwordLogin(context, newMobile, PASSWORD, "+852", "HK", cb)).startsWith("ok:"));
        // The old number must no longer log in.
        assertTrue(passwordLogin(mobile, PASSWORD).startsWith("fail:"));
    }

    @Test
    public void mobileScreenOpensWithoutACachedUser() {
        // With no cached user, the flow must still reach VerifyActivity without throwing.
        AppContext.getInstance().setUserBean(null);
        setting.findViewById(R.id.re1).performClick();
        PhoneBindActivity bind = follow(setting, PhoneBindActivity.class);
        bind.findViewById(R.id.replace_btn).performClick();
        follow(bind, VerifyActivity.class);
    }

    @Test
    public void changedPasswordLogsInAndTwoDifferentPasswordsAreRefused() {
        setting.findViewById(R.id.re2).performClick();
        ForgotPasswordActivity one = follow(setting, ForgotPasswordActivity.class);
        type(one, R.id.iphone_edit, mobile);
        one.findViewById(R.id.primary).performClick();
        // Codes for the password change are stored under type "2".
        AppTestSupport.waitFor(() -> server.store().smsCode(mobile, "2") != null);
        type(one, R.id.code_edit, server.store().smsCode(mobile, "2"));
        one.findViewById(R.id.login_btn).performClick();
        AppTestSupport.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
        ForgotPasswordTwoActivity two = follow(one, ForgotPasswordTwoActivity.class);

        type(two, R.id.iphone_edit, "new12345");
        type(two, R.id.code_edit, "new54321");
        two.findViewById(R.id.login_btn).performClick();
        // The mismatch is checked without a server call, so the toast is asserted at once, without
        // waiting.
        assertEquals("两次输入的密码不匹配", ShadowToast.getTextOfLatestToast());

        type(two, R.id.code_edit, "new12345");
        two.findViewById(R.id.login_btn).performClick();
        // The success toast appears only after the server answers.
        AppTestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new password must work, and the old one must fail.
        assertTrue(passwordLogin(mobile, "new12345").startsWith("ok:"));
        assertTrue(passwordLogin(mobile, PASSWORD).startsWith("fail:"));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() {
        setting.findViewById(R.id.re_3).performClick();
        NumberSecureActivity secure = follow(setting, NumberSecureActivity.class);
        secure.findViewById(R.id.rl_1).performClick();
        LogoutActivity notice = follow(secure, LogoutActivity.class);
        notice.findViewById(R.id.logout_btn).performClick();
        AppTestSupport.waitFor(() -> shadowOf(notice).peekNextStartedActivity() != null);
        OpinionActivity opinion = follow(notice, OpinionActivity.class);
        // The second radio button is checked; the server must later record it as reasonType "2".
        RadioGroup reasons = opinion.findViewById(R.id.options_group);
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        opinion.findViewById(R.id.next).performClick();
        ApplyLogoutActivity apply = follow(opinion, ApplyLogoutActivity.class);
        apply.findViewById(R.id.primary).performClick();
        // Codes for deleting the account are stored under type "4".
        AppTestSupport.waitFor(() -> server.store().smsCode(mobile, "4") != null);
        type(apply, R.id.code_edit, server.store().smsCode(mobile, "4"));
        apply.findViewById(R.id.next).performClick();
        // Confirms the final dialog that appears after next is pressed.
        confirmDialog();
        AppTestSupport.waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
        follow(apply, SubSuccessActivity.class);

        // Deletion must clear the local token and remove the user from the store.
        assertNull(new TokenManager(context).getToken());
        assertNull(server.store().user(mobile));
        assertEquals("2", server.store().deactivations().get(server.store().deactivations().size() - 1).get("reasonType"));
        assertTrue(passwordLogin(mobile, PASSWORD).startsWith("fail:"));
    }
}

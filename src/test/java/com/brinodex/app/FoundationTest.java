/*
 * Robolectric tests for the pieces the screens rely on: the user-info lookup that fills the global
 * user, how an unknown token reaches the caller, and message lookups in the error code table.
 * setUp clears the global user before each test, so a null user afterwards shows that a failed
 * lookup stored nothing.
 */
package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import android.content.Context;

import backend.BackendServer;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The rules the screens rest on: user info, the session code and the code table. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // Clearing the global user first means a user found later can only have come from this
        // test's lookup.
        AppContext.getInstance().setUserBean(null);
    }

    /**
     * Returns a pair of status and message: "ok" or "fail" tells which callback ran, and the
     * second entry holds its message.
     */
    private String[] getUserInfo(String token) {
        AtomicReference<String[]> result = new AtomicReference<>();
        LoginNetManager.getUserInfo(context, token, new LoginInterfaces() {
            @Override
            public void onSuccess(String msg) {
                result.set(new String[]{"ok", msg});
            }

            @Override
            public void onFail(String msg) {
                result.set(new String[]{"fail", msg});
            }
        });
        // Blocks until either callback has stored a result.
        AppTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void userInfoFillsTheGlobalUser() {
        // The store issues a valid token for this mobile, and after the lookup the global user
        // carries the same mobile.
        String token = server.store().tokenFor("13800000001");
        String[] result = getUserInfo(token);
        assertEquals("ok", result[0]);
        assertEquals("13800000001", AppContext.getInstance().getUserBean().getMobile());
    }

    @Test
    public void unknownTokenReachesTheCallerAsAuthenticationFailedAndStoresNothing() {
        String[] result = getUserInfo("no-such-token");
        assertEquals("fail", result[0]);
        // The failure message is the authentication-failed code as a string, not a text message.
        assertEquals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString(), result[1]);
        assertNull(AppContext.getInstance().getUserBean());
    }

    @Test
    public void codeLookups() {
        assertNotNull(ErrorCode.getMessageByCode(401));
        assertEquals(ErrorCode.WX_AUTH_CODE_INVALID.getMessage(), ErrorCode.getMessageByCode(3002));
        // A code missing from the table gives null rather than a default message.
        assertNull(ErrorCode.getMessageByCode(12345));
    }
}

package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;
import com.brinodex.app.activity.mine.EditorialActivity;
import com.brinodex.app.activity.mine.ModifyActivity;
import com.brinodex.app.fragment.MineFragment;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** The Mine tab's jobs through their screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private static int next = 0;
    private BackendServer server;
    private Context context;
    private String mobile;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        mobile = "1390000" + String.format("%04d", ++next);
        server.store().createUser(mobile, null);
        new TokenManager(context).saveToken(server.store().tokenFor(mobile));
        AtomicBoolean done = new AtomicBoolean();
        LoginNetManager.getUserInfo(context, new TokenManager(context).getToken(), new LoginInterfaces() {
            @Override
            public void onSuccess(String msg) {
                done.set(true);
            }

            @Override
            public void onFail(String msg) {
                done.set(true);
            }
        });
        AppTestSupport.waitFor(done::get);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private MineFragment mineTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileReachesServerAndHeader() {
        EditorialActivity editorial = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        AppTestSupport.waitFor(() -> text(editorial.getWindow().getDecorView(), R.id.tv_migration).length() > 0
                || server.store().user(mobile).migrationStatus == null);
        editorial.findViewById(R.id.name).performClick();
        ModifyActivity modify = follow(editorial, ModifyActivity.class);
        ((EditText) modify.findViewById(R.id.name_edit)).setText("Lin");
        modify.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(modify::isFinishing);
        assertEquals("Lin", server.store().user(mobile).nickName);

        editorial.findViewById(R.id.gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        AppTestSupport.waitFor(() -> "女".equals(text(editorial.getWindow().getDecorView(), R.id.tv_sex)));
        assertEquals("1", server.store().user(mobile).sex);

        editorial.findViewById(R.id.signature).performClick();
        ModifyActivity bio = follow(editorial, ModifyActivity.class);
        ((EditText) bio.findViewById(R.id.edit)).setText("hello");
        bio.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(bio::isFinishing);

        server.store().approveAudit(mobile);
        MineFragment tab = mineTab();
        tab.onResume();
        AppTestSupport.waitFor(() -> "Lin".equals(text(tab.getView(), R.id.name)));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.brief).getVisibility());
        assertEquals("hello", text(tab.getView(), R.id.brief));
    }
}

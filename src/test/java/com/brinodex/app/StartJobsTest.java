/*
 * Checks where the app goes at launch and after a session ends, and how the Home tabs and the
 * preloaded option lists behave, against the in-process BackendServer. Tokens are written and read
 * through a TokenManager on the same Application the app uses. StartActivity is run, and
 * nextStarted polls Robolectric's record of started activities until the next intent appears.
 * launchIntent returns that intent, and launch returns the name of the class it targets. Home
 * activities are then built from that intent as a real launch would build them.
 */
package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import backend.BackendServer;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.login.OneLoginActivity;
import com.brinodex.app.bean.FilterAreaTwoEntity;
import com.brinodex.app.fragment.HomeFragment;
import com.brinodex.app.fragment.MechanismFragment;
import com.brinodex.app.fragment.MineFragment;
import com.brinodex.app.fragment.NewsFragment;
import com.brinodex.app.manager.TokenManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** J1 launch routing, J2 the home tabs and option preload, J3 forced re-login on an ended session. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private BackendServer server;
    private Application app;
    private TokenManager tokens;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        tokens = new TokenManager(app);
    }

    private Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppTestSupport.waitFor(() -> {
            // getNextStartedActivity takes the intent off Robolectric's queue, so the first
            // non-null one is kept and not asked for again on later polls.
            if (next.get() == null) next.set(shadowOf(app).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private Intent launchIntent() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return nextStarted();
    }

    private String launch() {
        return launchIntent().getComponent().getClassName();
    }

    @Test
    public void launchWithoutTokenOrWithAnEndedOneOpensLoginAndClearsTheEndedToken() {
        // With nothing saved yet, the launch goes straight to login.
        assertEquals(OneLoginActivity.class.getName(), launch());

        // This token is unknown to the server, so the launch must still reach login and also
        // remove the saved token.
        tokens.saveToken("ended-session");
        assertEquals(OneLoginActivity.class.getName(), launch());
        assertNull(tokens.getToken());
    }

    @Test
    public void launchWithAKnownTokenOpensHomeWithTheUserFilled() {
        // tokenFor gives a token the server recognises for this fixed mobile, so the launch should
        // go to Home with that user loaded.
        tokens.saveToken(server.store().tokenFor("13900090001"));
        assertEquals(HomeActivity.class.getName(), launch());
        assertEquals("13900090001", AppContext.getInstance().getUserBean().getMobile());
    }

    @Test
    public void eachTabShowsItsFragmentAndOptionsAreLoadedOnce() {
        tokens.saveToken(server.store().tokenFor("13900090002"));
        MyApplication myApp = (MyApplication) app;
        // The first option list is checked below to start with "不限" and to repeat no name. A
        // second Home that loaded the options again and added them to the same lists would break
        // that check.
        for (int round = 0; round < 2; round++) { // a second Home, as after logging in again
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launchIntent()).setup().get();
            // Waits until the cross-border list holds more than its first entry, that is, until
            // the options have arrived.
            AppTestSupport.waitFor(() -> myApp.getCrossBorderList().size() > 1);
            BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
            int[] ids = {R.id.navigation_mechanism, R.id.navigation_new, R.id.navigation_mine, R.id.navigation_home};
            Class<?>[] shown = {MechanismFragment.class, NewsFragment.class, MineFragment.class, HomeFragment.class};
            for (int i = 0; i < ids.length; i++) {
                nav.setSelectedItemId(ids[i]);
                AppTestSupport.waitFor(() -> true);
                List<Fragment> visible = new ArrayList<>();
                // Exactly one fragment may be visible after each switch, and it must be the class
                // paired with that tab. The loop ends back on the home tab.
                for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible()) visible.add(f);
                assertEquals(1, visible.size());
                assertEquals(shown[i], visible.get(0).getClass());
            }
        }
        for (List<FilterAreaTwoEntity> list : List.of(myApp.getCountryList(), myApp.getMigrationTypeList(), myApp.getCrossBorderList())) {
            assertEquals("不限", list.get(0).getName());
            Set<String> names = new HashSet<>();
            for (FilterAreaTwoEntity e : list) assertTrue(e.getName() + " twice", names.add(e.getName()));
        }

        // a Home made again (on rotation, say) shows one home tab, not a new one over the restored one
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, launchIntent()).setup();
        again.recreate();
        AppTestSupport.waitFor(() -> true);
        assertEquals(1, ((ViewGroup) again.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void endedSessionOnHomeClearsTheTokenAndReturnsToStart() {
        // A token the server does not know, with Home built directly rather than through
        // StartActivity.
        tokens.saveToken("expired-session");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Home itself must send the user back to StartActivity and remove the saved token.
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(tokens.getToken());
    }
}

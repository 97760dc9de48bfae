/*
 * Runs the messages tab of the app against the in-process BackendServer that AppTestSupport hands
 * out, and checks what the screens show against what the server's Store holds. setUp logs a newly
 * made mobile in and blocks until the app's global user is filled. newsTab then opens Home on the
 * messages item, and unread() recomputes the unread figure straight from the store so the title
 * can be compared with it. Some tests reach the message lists through clicks on the tab. Others
 * build the list activities directly, often after AppTestSupport.answer has replaced a server
 * reply with a fixed JSON body.
 */
package com.brinodex.app;

import static com.brinodex.app.AppTestSupport.call;
import static com.brinodex.app.AppTestSupport.follow;
import static com.brinodex.app.AppTestSupport.postDiscussion;
import static com.brinodex.app.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import backend.Store;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.news.LikeMeActivity;
import com.brinodex.app.activity.news.ListContentActivity;
import com.brinodex.app.activity.news.ReplyMeActivity;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** Messages tab: unread overview and clearing, system notices, likes received, replies received. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private BackendServer server;
    private String mobile, token;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        mobile = HomeJobsTest.newMobile();
        token = HomeJobsTest.login(server, mobile);
        AtomicBoolean done = new AtomicBoolean();
        // Clearing the user first means the wait at the end of setUp can only pass once a user
        // bean has been set after this point, not on one left from an earlier test.
        AppContext.getInstance().setUserBean(null);
        // Both callbacks mark the request as done, but the wait also needs a user bean, so a
        // failed fetch alone does not end it.
        LoginNetManager.getUserInfo(RuntimeEnvironment.getApplication(), token, new LoginInterfaces() {
            @Override
            public void onSuccess(String msg) {
                done.set(true);
            }

            @Override
            public void onFail(String msg) {
                done.set(true);
            }
        });
        AppTestSupport.waitFor(() -> done.get() && AppContext.getInstance().getUserBean() != null);
    }

    /**
     * Sets up a full HomeActivity and switches the bottom navigation to the messages item, since
     * the news views only exist once that tab is shown. The wait looks for title1 across the whole
     * activity, so it ends once a view with that id has been attached.
     */
    private ActivityController<HomeActivity> newsTab() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_new);
        AppTestSupport.waitFor(() -> controller.get().findViewById(R.id.title1) != null);
        return controller;
    }

    /**
     * Counts messages meant for this user plus those with userId 0, which count for every user,
     * and leaves out any the user's id has been added to readBy for. A fresh account therefore
     * starts at the number of userId-0 messages in the seed.
     */
    private long unread() {
        int me = server.store().user(mobile).userId;
        return server.store().messages().stream()
                .filter(m -> (m.userId == me || m.userId == 0) && !m.readBy.contains(me)).count();
    }

    @Test
    public void anotherUsersLikeRaisesTheUnreadCountAndShowsInLikesReceived() {
        // The nanoTime suffix makes the content unique to this run, so the row text checked below
        // can only come from this discussion.
        Store.Discussion mine = postDiscussion(token, "liked-" + System.nanoTime());
        // The like is sent with a second account's token, so it arrives as something the logged-in
        // user received rather than their own action.
        String other = server.store().tokenFor(HomeJobsTest.newMobile());
        call("PUT", "app/discussion/like/" + mine.id, other, "");

        HomeActivity activity = newsTab().get();
        // The title is expected to read "消息(n)" with n taken from the store, so the wait ends only
        // when screen and server agree.
        AppTestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.title1).equals("消息(" + unread() + ")"));
        assertEquals(4, unread()); // three system notices and the like

        activity.findViewById(R.id.thumbs).performClick();
        LikeMeActivity likes = follow(activity, LikeMeActivity.class);
        RecyclerView list = likes.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row text is the fixed prefix followed by the liked discussion's full content.
        assertEquals("赞了你的讨论：" + mine.content, text(HomeJobsTest.row(list, 0), R.id.like_content));
    }

    @Test
    public void clearingUnreadSetsTheCountToZero() {
        HomeActivity activity = newsTab().get();
        AppTestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.title1).equals("消息(3)"));

        activity.findViewById(R.id.clean).performClick();
        // Waiting on the store first shows the clean click reached the server; the title then
        // drops the bracketed count entirely at zero instead of showing "消息(0)".
        AppTestSupport.waitFor(() -> unread() == 0);
        AppTestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.title1).equals("消息"));
    }

    @Test
    public void systemNoticesListTheSeededNotices() {
        HomeActivity activity = newsTab().get();
        RecyclerView overview = activity.findViewById(R.id.list);
        AppTestSupport.waitFor(() -> text(HomeJobsTest.row(overview, 0), R.id.title).equals("社区讨论规范"));

        // The click goes to the row's rl view rather than the row itself.
        HomeJobsTest.row(overview, 0).findViewById(R.id.rl).performClick();
        ListContentActivity notices = follow(activity, ListContentActivity.class);
        RecyclerView list = notices.findViewById(R.id.list_content);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("通知内容: 发布讨论请遵守社区规范，禁止发布广告、谩骂及违法信息。", text(HomeJobsTest.row(list, 0), R.id.content));

        // past twenty notices, the last row asks for the next page, which is added below the rows in view
        String notice = "{\"msgId\":1,\"msgType\":\"SYSTEM\",\"title\":\"通知\",\"content\":\"n\",\"createTime\":\"1700000000\"}";
        // Every system-page request now gets the same 20 notices with hasNext true, so the list
        // reaching 40 rows means exactly one further page was fetched and appended.
        AppTestSupport.answer("app/message/system-page", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"hasNext\":true,"
                + "\"nextCursor\":1,\"list\":[" + String.join(",", Collections.nCopies(20, notice)) + "]}}");
        RecyclerView many = Robolectric.buildActivity(ListContentActivity.class).setup().get().findViewById(R.id.list_content);
        // Measures and lays the list out by hand at 1080 by 600 so the layout manager places rows
        // and can report which positions are visible.
        Runnable layOut = () -> {
            many.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            many.layout(0, 0, 1080, 600);
        };
        AppTestSupport.waitFor(() -> many.getAdapter() != null);
        layOut.run();
        // Position 19 is the last row of the first page; the next layout pass is what brings that
        // row into view.
        many.scrollToPosition(19);
        layOut.run();
        AppTestSupport.waitFor(() -> many.getAdapter().getItemCount() == 40);
        layOut.run();
        // A first visible position above 10 shows the list stayed near row 19 after the new rows
        // were added, instead of jumping back to the top.
        assertTrue(((LinearLayoutManager) many.getLayoutManager()).findFirstVisibleItemPosition() > 10);
    }

    @Test
    public void aNoticeRowReboundToANoticeWithoutSenderShowsTheDefaultAvatar() {
        String face = AppTestSupport.servedImage(token);
        // Row 0 has a sender with an avatar and row 1 has no senderUserInfo at all.
        AppTestSupport.answer("app/message/system-page", "{\"code\":200,\"msg\":\"\",\"data\":{\"hasNext\":false,\"list\":["
                + "{\"msgId\":1,\"title\":\"face\",\"senderUserInfo\":{\"nickName\":\"甲\",\"avatar\":\"" + face + "\"}},"
                + "{\"msgId\":2,\"title\":\"none\"}]}}");
        ListContentActivity notices = Robolectric.buildActivity(ListContentActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.list_content);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ImageView avatar = HomeJobsTest.row(list, 0).findViewById(R.id.icon);
        AppTestSupport.waitForImage(avatar);
        // The loaded avatar must not be the no_img placeholder, so the sender's picture was really
        // shown.
        assertNotEquals(R.mipmap.no_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Binds the same holder, and so the same ImageView, to the notice without a sender. The
        // assertion after it checks that the earlier picture is replaced by no_img rather than
        // left in place.
        AppTestSupport.rebind(list, list.findViewHolderForAdapterPosition(0), 1);
        AppTestSupport.waitForImage(avatar);
        assertEquals(R.mipmap.no_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReplyShowsInRepliesReceived() {
        Store.Discussion mine = postDiscussion(token, "replied-" + System.nanoTime());
        String other = server.store().tokenFor(HomeJobsTest.newMobile());
        // The comment is posted from a second account on the logged-in user's discussion, so it
        // shows as a reply received.
        call("POST", "app/comment/add", other,
                "{\"discussionId\":" + mine.id + ",\"content\":\"a reply\"}");

        HomeActivity activity = newsTab().get();
        activity.findViewById(R.id.reply).performClick();
        ReplyMeActivity replies = follow(activity, ReplyMeActivity.class);
        RecyclerView list = replies.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("a reply", text(HomeJobsTest.row(list, 0), R.id.reply_content));
    }

    @Test
    public void emptyPagesShowNoRows() {
        // A fresh account has received no likes, so the empty text must become visible and the
        // adapter must hold no rows.
        LikeMeActivity likes = Robolectric.buildActivity(LikeMeActivity.class).setup().get();
        AppTestSupport.waitFor(() -> likes.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) likes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        ReplyMeActivity replies = Robolectric.buildActivity(ReplyMeActivity.class).setup().get();
        // The loading dialog closing marks the end of the request, so the row count is checked
        // only after the empty reply has been handled.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // NewsManager's loading dialog
        assertEquals(0, ((RecyclerView) replies.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}

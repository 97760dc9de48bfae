/*
 * Exercises the Mine tab and the screens reached from it under Robolectric against the backend
 * test server: profile editing, avatar upload, liked and own posts, the application and feedback
 * forms, and the info pages. setUp creates a new user for each test, saves its token, and waits
 * until the user-info request has answered either way. mineTab hosts MineFragment in a bare
 * FragmentActivity, and follow is used to reach the screen a click starts. Several tests hand odd
 * replies to AppTestSupport.answer and check that the screens fail with a toast, stay open, or
 * give an empty page, while the server store confirms what each action recorded.
 */
package com.brinodex.app;

import static com.brinodex.app.AppTestSupport.call;
import static com.brinodex.app.AppTestSupport.follow;
import static com.brinodex.app.AppTestSupport.postDiscussion;
import static com.brinodex.app.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.brinodex.app.activity.AboutActivity;
import com.brinodex.app.activity.ImageViewActivity;
import com.brinodex.app.activity.mine.AgencyApplyActivity;
import com.brinodex.app.activity.mine.CollectActivity;
import com.brinodex.app.activity.mine.CustomerServiceActivity;
import com.brinodex.app.activity.mine.EditorialActivity;
import com.brinodex.app.activity.mine.FeedbackActivity;
import com.brinodex.app.activity.mine.ReleaseActivity;
import com.brinodex.app.activity.mine.ShareAppActivity;
import com.brinodex.app.activity.mine.ModifyActivity;
import com.brinodex.app.bean.MyReleaseResponse;
import com.brinodex.app.fragment.MineFragment;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.MyReleaseCallback;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.login.LoginNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The Mine tab's jobs through their screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Shared across tests so each setUp makes a new mobile: the first is 13900000001, the next
     * 13900000002, via zero-padding to four digits.
     */
    private static int next = 0;
    private BackendServer server;
    private Context context;
    private String mobile;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        mobile = "1390000" + String.format("%04d", ++next);
        // The user is created without a password.
        server.store().createUser(mobile, null);
        new TokenManager(context).saveToken(server.store().tokenFor(mobile));
        AtomicBoolean done = new AtomicBoolean();
        // Success and failure both set done, so setUp never waits forever on a failing reply; the
        // outcome itself is not checked.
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

    private MineFragment mineTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        // commitNow adds the fragment synchronously, so getView is non-null when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void editedProfileReachesServerAndHeader() throws Exception {
        EditorialActivity editorial = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        // The screen has loaded the profile once the name shows the default prefix.
        AppTestSupport.waitFor(() -> text(editorial.getWindow().getDecorView(), R.id.tv_name).startsWith("用户"));
        editorial.findViewById(R.id.gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        AppTestSupport.waitFor(() -> "女".equals(text(editorial.getWindow().getDecorView(), R.id.tv_sex)));
        // Choosing female stores sex "1" on the server.
        assertEquals("1", server.store().user(mobile).sex);

        editorial.findViewById(R.id.residence).performClick();
        // Item 1 of the residence list is stored as 上海市.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.waitFor(() -> "上海市".equals(server.store().user(mobile).location));
        editorial.findViewById(R.id.migrate).performClick();
        RecyclerView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.migrate_list);
        // The status list is not laid out inside the dialog, so a holder is created and bound to
        // position 2 by hand; clicking in it stores status "2" and shows 办理中.
        RecyclerView.ViewHolder holder = statuses.getAdapter().createViewHolder(statuses, 0);
        statuses.getAdapter().bindViewHolder(holder, 2);
        holder.itemView.findViewById(R.id.ll_male).performClick();
        AppTestSupport.waitFor(() -> "办理中".equals(text(editorial.getWindow().getDecorView(), R.id.tv_migration)));
        assertEquals("2", server.store().user(mobile).migrationStatus);

        pickAndCropAvatar(editorial);
        // The upload leaves the avatar pending review, and the store holds the uploaded file under
        // the avatar path.
        AppTestSupport.waitFor(() -> server.store().user(mobile).avatarAuditing);
        assertNotNull(server.store().file(server.store().user(mobile).avatar));

        editorial.findViewById(R.id.name).performClick();
        ModifyActivity modify = follow(editorial, ModifyActivity.class);
        ((EditText) modify.findViewById(R.id.name_edit)).setText("Lin");
        modify.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(modify::isFinishing);
        assertEquals("Lin", server.store().user(mobile).nickName);

        editorial.findViewById(R.id.signature).performClick();
        ModifyActivity bio = follow(editorial, ModifyActivity.class);
        ((EditText) bio.findViewById(R.id.edit)).setText("hello");
        bio.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(bio::isFinishing);

        // The signature is checked on the tab only after the store approves the pending audit,
        // while the name is checked there too.
        server.store().approveAudit(mobile);
        MineFragment tab = mineTab();
        AppTestSupport.waitFor(() -> "Lin".equals(text(tab.getView(), R.id.name)));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.brief).getVisibility());
        assertEquals("hello", text(tab.getView(), R.id.brief));
    }

    @Test
    public void profileEditWorksWhenUserInfoFailed() {
        // With user info failing with code 500, picking a gender must still reach the server.
        AppTestSupport.answer("mig/user/get-user-info", "{\"code\":500,\"msg\":\"服务繁忙\"}");
        EditorialActivity editorial = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        AppTestSupport.waitFor(() -> true);
        editorial.findViewById(R.id.gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        AppTestSupport.waitFor(() -> "女".equals(text(editorial.getWindow().getDecorView(), R.id.tv_sex)));
        assertEquals("1", server.store().user(mobile).sex);
    }

    /** Picks a new image for the avatar and crops it; the screen then uploads it. */
    private void pickAndCropAvatar(EditorialActivity editorial) throws Exception {
        // The profile click starts the image picker; its intent is kept so the result can be
        // delivered against it.
        editorial.findViewById(R.id.profile).performClick();
        Intent pick = shadowOf(editorial).getNextStartedActivity();
        File image = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40 by 30 PNG is written to the cache so the crop screen has a decodable
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editorial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent cropIntent = shadowOf(editorial).getNextStartedActivity();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Whatever result UCropActivity has set after setup is handed back to the editor
        // unchanged, as if the crop came back from that screen.
        shadowOf(editorial).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void oddRepliesFailQuietlyOrGiveAnEmptyPage() throws Exception {
        // A reply with no code must give the feedback-types toast.
        AppTestSupport.answer("app_user_feedback_type", "{\"msg\":\"busy\"}"); // no code
        Robolectric.buildActivity(FeedbackActivity.class).setup();
        AppTestSupport.waitFor(() -> "获取反馈类型失败".equals(ShadowToast.getTextOfLatestToast()));

        // An HTML body for the avatar upload gives the parse-failure toast.
        AppTestSupport.answer("upload-avatar", "<html>busy</html>");
        EditorialActivity editorial = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        pickAndCropAvatar(editorial);
        AppTestSupport.waitFor(() -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.answer("audit-info-item", "{\"msg\":\"busy\"}");
        ModifyActivity bio = Robolectric.buildActivity(ModifyActivity.class, new Intent().putExtra("type", "signature")).setup().get();
        ((EditText) bio.findViewById(R.id.edit)).setText("hello");
        bio.findViewById(R.id.save).performClick();
        // The condition is already true; the wait only gives the save reply a turn before checking
        // that the screen stayed open.
        AppTestSupport.waitFor(() -> true);
        assertFalse(bio.isFinishing());

        AppTestSupport.answer("app/discussion/my-page", "{\"code\":200,\"msg\":\"\",\"data\":null}");
        // Holds either the response or the error string, so instanceof shows which callback ran; a
        // null data field must still give a response.
        AtomicReference<Object> page = new AtomicReference<>();
        HomeManager.getMyReleasePage(context, new TokenManager(context).getToken(), 10, null, new MyReleaseCallback() {
            @Override
            public void onSuccess(MyReleaseResponse response) {
                page.set(response);
            }

            @Override
            public void onFailure(String error) {
                page.set(error);
            }
        });
        AppTestSupport.waitFor(() -> page.get() != null);
        assertTrue(page.get() instanceof MyReleaseResponse);
    }

    @Test
    public void authFailureAfterTheTabIsGoneShowsNoParseError() {
        // A token the store does not know, so the tab's request fails authentication.
        new TokenManager(context).saveToken("ended");
        MineFragment tab = mineTab();
        FragmentActivity host = tab.requireActivity();
        // The tab is removed before the reply comes; the toast must still appear, but the detached
        // tab may not start any activity from its host.
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        AppTestSupport.waitFor(() -> true);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * getView with no view to reuse builds a fresh row on each call, so a click reaches the
     * adapter's listeners through a row that is not in the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void unlikedPostLeavesMyLikes() throws Exception {
        String token = new TokenManager(context).getToken();
        // Another user posts, so this user's like is the only one, made through a direct PUT
        // before the screen opens.
        int id = postDiscussion(server.store().tokenFor("13912340000"), "liked " + mobile).id;
        call("PUT", "app/discussion/like/" + id, token, "{}");
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.collect_list_view);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.more_options).performClick();
        // Cancelling from the options dialog must remove the row and leave the post with no likes
        // on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.store().discussions().stream().noneMatch(d -> d.id == id && !d.likedBy.isEmpty()));
    }

    @Test
    public void deletedPostLeavesMyPosts() throws Exception {
        String token = new TokenManager(context).getToken();
        // Twenty older posts plus the newest make 21, one more than the first page of 20 the
        // screen shows.
        for (int i = 0; i < 20; i++) {
            postDiscussion(token, "old " + i + " " + mobile);
        }
        int id = postDiscussion(token, "newest " + mobile).id;
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ListView list = release.findViewById(R.id.release_listview);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        // A height of 100000 lays out every row, as if the list were scrolled to its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        // The list's scroll listener is read from its private field and told the list went idle,
        // which must load the 21st post.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 21);

        // Row 0 is the newest post; deleting it through the options dialog and confirmation leaves
        // 20 rows and marks the post deleted.
        row(list, 0).findViewById(R.id.more_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_option).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        assertTrue(server.store().discussions().stream().anyMatch(d -> d.id == id && d.deleted));

        // the second row is deleted after the first row's delete has come back: each takes its own row
        android.app.AlertDialog[] confirms = new android.app.AlertDialog[2];
        for (int i = 0; i < 2; i++) {
            row(list, i).findViewById(R.id.more_options).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete_option).performClick();
            confirms[i] = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        }
        confirms[0].getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls OkHttp's dispatcher until no call is running, so the first delete's reply is back
        // but not yet handled when the second confirm is clicked.
        Dispatcher requests = ((OkHttpClient) RetrofitManager.getRetrofit().callFactory()).dispatcher();
        while (requests.runningCallsCount() > 0) Thread.sleep(10); // its reply now waits on the main looper
        confirms[1].getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 18);
        // With the newest, old 19 and old 18 gone, 18 rows remain and old 17 is on top.
        assertEquals("old 17 " + mobile, text(row(list, 0), R.id.content));
    }

    @Test
    public void aTappedPictureOfMyPostOpensTheViewerAtIt() {
        AppTestSupport.answer("app/discussion/my-page", "{\"code\":200,\"msg\":\"\",\"data\":{\"hasNext\":false,\"list\":["
                + "{\"discussionId\":1,\"content\":\"pictures\",\"imageList\":[{\"imageUrl\":\"\"},{\"imageUrl\":\"/a.png\"},{\"imageUrl\":\"/b.png\"}]}]}}");
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ListView list = release.findViewById(R.id.release_listview);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        HomeJobsTest.row(row(list, 0).findViewById(R.id.image_recycler), 1).performClick();
        ImageViewActivity viewer = follow(release, ImageViewActivity.class);
        assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.image_counter));
    }

    @Test
    public void inclusionApplicationReachesServerAndEmptyNameIsRefused() {
        MineFragment tab = mineTab();
        tab.getView().findViewById(R.id.inclusion_container).performClick();
        AgencyApplyActivity apply = follow(tab.getActivity(), AgencyApplyActivity.class);
        // An empty name is refused with a toast before any request.
        apply.findViewById(R.id.submit_button).performClick();
        assertEquals("请输入机构名称", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_agency_name)).setText("Agency " + mobile);
        ((EditText) apply.findViewById(R.id.et_full_name)).setText("Agency Ltd");
        ((EditText) apply.findViewById(R.id.et_official_url)).setText("https://agency.example");
        apply.findViewById(R.id.submit_button).performClick();
        AppTestSupport.waitFor(apply::isFinishing);
        // The application reaches the store with the name typed, and the screen finishes.
        assertTrue(server.store().applications().stream().anyMatch(a -> ("Agency " + mobile).equals(a.get("agencyName"))));
    }

    @Test
    public void feedbackReachesServer() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RadioGroup types = feedback.findViewById(R.id.feedback_type_group);
        // Feedback types come from the server, so the wait lasts until radio buttons exist before
        // the second one is picked.
        AppTestSupport.waitFor(() -> types.getChildCount() > 0);
        ((RadioButton) types.getChildAt(1)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.feedback_reason_edit)).setText("note " + mobile);
        feedback.findViewById(R.id.submit_btn).performClick();
        AppTestSupport.waitFor(feedback::isFinishing);
        assertTrue(server.store().feedback().stream().anyMatch(f -> ("note " + mobile).equals(f.get("content"))));
    }

    @Test
    public void rowsOpenCustomerServiceShareAndAbout() {
        MineFragment tab = mineTab();
        tab.getView().findViewById(R.id.customer_container).performClick();
        follow(tab.getActivity(), CustomerServiceActivity.class);
        tab.getView().findViewById(R.id.share_app_container).performClick();
        ShareAppActivity share = follow(tab.getActivity(), ShareAppActivity.class);
        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share text sits inside the chooser's wrapped send intent and must contain the app
        // name.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(context.getString(R.string.app_name)));
        tab.getView().findViewById(R.id.about_container).performClick();
        AboutActivity about = follow(tab.getActivity(), AboutActivity.class);
        // The About screen must show version 1.0.2.
        assertEquals("版本号：1.0.2", text(about.getWindow().getDecorView(), R.id.version_text));
    }
}

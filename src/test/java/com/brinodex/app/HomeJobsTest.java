/*
 * Drives the home screen, its search screen and the update dialogs under Robolectric against the
 * backend test server, checking both what the screens show and what the server's store records.
 * Each test first saves a store-issued token through TokenManager, then builds the activity it
 * needs. The row helpers measure and lay out a RecyclerView until the wanted holder exists,
 * because findViewHolderForAdapterPosition returns null for positions no layout pass has bound.
 * Some tests hand AppTestSupport.answer an endpoint path and a fixed JSON body to set up payloads
 * the server would not produce itself.
 */
package com.brinodex.app;

import static com.brinodex.app.AppTestSupport.postDiscussion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import backend.Store;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.activity.SearchActivity;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.view.DownloadProgressDialog;
import com.brinodex.app.view.UpdateDialog;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Home tab: score boards, discussion feed with likes, share/copy, search with history, version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Counter behind newMobile; incrementAndGet means the first number handed out is 13911000001,
     * the next 13911000002. Each test in this class therefore works with users no other test here
     * has touched.
     */
    private static final AtomicLong MOBILES = new AtomicLong(13911000000L);

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Robolectric's application, used for shadows, the clipboard, shared preferences and the
        // download directory.
        app = RuntimeEnvironment.getApplication();
    }

    static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /** Logs a fresh user in for the screens; returns the token. */
    static String login(BackendServer server, String mobile) {
        String token = server.store().tokenFor(mobile);
        new TokenManager(RuntimeEnvironment.getApplication()).saveToken(token);
        return token;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * startup work has begun before a test looks up any view.
     */
    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Rows are bound only during layout, and list data arrives asynchronously, so each waitFor
     * attempt measures the list at an exact width of 1080 and at most 1920 tall, lays it out, and
     * checks for a holder. Also used by MineJobsTest on a nested image list.
     */
    static View row(RecyclerView list, int position) {
        AppTestSupport.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A list with no adapter yet counts as empty, so waits may start before the screen has set its
     * adapter.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Waits for a non-empty feed, then binds rows one by one and compares each row's content text
     * with contentEquals, which takes any CharSequence. A missing post fails the test with its
     * content in the message instead of returning -1.
     */
    private static int feedIndex(RecyclerView feed, String content) {
        AppTestSupport.waitFor(() -> count(feed) > 0);
        for (int i = 0; i < count(feed); i++) {
            TextView text = row(feed, i).findViewById(R.id.content);
            if (content.contentEquals(text.getText())) return i;
        }
        throw new AssertionError("not in feed: " + content);
    }

    @Test
    public void scoreBoardsOpenTheAgencyDetail() {
        login(server, newMobile());
        HomeActivity activity = home();
        RecyclerView high = activity.findViewById(R.id.highScoreList);
        RecyclerView low = activity.findViewById(R.id.lowList);
        AppTestSupport.waitFor(() -> count(high) > 0 && count(low) > 0);
        assertTrue(count(high) <= 8);

        View first = row(high, 0);
        // The score is read before the click so it can be compared with the extra the detail
        // screen receives.
        String score = ((TextView) first.findViewById(R.id.score)).getText().toString();
        first.performClick();
        // getNextStartedActivity removes the intent it returns, so the call at the low board sees
        // only the low row's launch.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("agencyId"));
        assertEquals(score, detail.getStringExtra("score"));

        row(low, 0).performClick();
        Intent lowDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileDetailActivity.class.getName(), lowDetail.getComponent().getClassName());
        assertNotNull(lowDetail.getStringExtra("level"));
    }

    @Test
    public void aScoreRowReboundToAnAgencyWithoutLogoKeepsTheDefaultImage() {
        AppTestSupport.answer("app/home/high", "{\"code\":200,\"msg\":\"ok\",\"data\":["
                + "{\"agencyId\":1,\"agencyName\":\"有标志\",\"logoPath\":\"/logo/1.png\",\"totalScore\":9},"
                + "{\"agencyId\":2,\"agencyName\":\"无标志\",\"logoPath\":\"\",\"totalScore\":8}]}");
        login(server, newMobile());
        RecyclerView high = home().findViewById(R.id.highScoreList);
        AppTestSupport.waitFor(() -> count(high) == 2);
        // Row order is not assumed; withLogo is the position of the row named for the agency with
        // a logo, 0 or 1.
        int withLogo = AppTestSupport.text(row(high, 0), R.id.name).equals("有标志") ? 0 : 1;
        RecyclerView.ViewHolder holder = high.findViewHolderForAdapterPosition(0);
        ImageView logo = holder.itemView.findViewById(R.id.img);

        // the row is recycled while its logo still loads
        AppTestSupport.rebind(high, holder, withLogo);
        // 1 - withLogo flips 0 to 1 or 1 to 0, so the same holder ends bound to the agency with an
        // empty logoPath. When image loading settles, the view must still show the default
        // launcher foreground drawable, not the logo that was requested first.
        AppTestSupport.rebind(high, holder, 1 - withLogo);
        AppTestSupport.waitForImage(logo);
        assertEquals(R.drawable.ic_launcher_foreground, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void feedShowsServerDiscussionsAndALikeChangesTheCountOnServerAndScreen() {
        // A separate author posts, so the liking user is not the post's owner; a nanoTime suffix
        // keeps the content unique in the feed.
        String author = server.store().tokenFor(newMobile());
        Store.Discussion d = postDiscussion(author, "feed-like-" + System.nanoTime());
        String mobile = newMobile();
        login(server, mobile);
        // The viewer's userId is the key likedBy uses, so the wait below watches the server record
        // for this user.
        int me = server.store().user(mobile).userId;

        RecyclerView feed = home().findViewById(R.id.recyclerView);
        int i = feedIndex(feed, d.content);
        TextView thumbs = row(feed, i).findViewById(R.id.thumbs_up);
        // With no likes the count view is empty text, not "0".
        assertEquals("", thumbs.getText().toString());

        thumbs.performClick();
        AppTestSupport.waitFor(() -> d.likedBy.containsKey(me));
        // The screen must show 1 only once the server has recorded the like.
        assertEquals("1", ((TextView) row(feed, i).findViewById(R.id.thumbs_up)).getText().toString());

        // The row is looked up again instead of reusing thumbs, since the row view can be rebound
        // when the count changes. The second click removes the like, and the count goes back to
        // empty text.
        row(feed, i).findViewById(R.id.thumbs_up).performClick();
        AppTestSupport.waitFor(() -> d.likedBy.isEmpty());
        assertEquals("", ((TextView) row(feed, i).findViewById(R.id.thumbs_up)).getText().toString());
    }

    @Test
    public void backFromTheThreadToAFeedPageWithNoListShowsNoError() {
        Store.Discussion d = postDiscussion(server.store().tokenFor(newMobile()), "back-" + System.nanoTime());
        login(server, newMobile());
        HomeActivity activity = home();
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        // Tapping the row starts the thread screen; its intent is read so the result can be
        // delivered back against it.
        row(feed, feedIndex(feed, d.content)).performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        // The answer is set before the result arrives, so the feed page requested on return gets a
        // list of null.
        AppTestSupport.answer("pushed-page", "{\"code\":200,\"msg\":\"\",\"data\":{\"list\":null}}");
        shadowOf(activity).receiveResult(thread, Activity.RESULT_OK, null);
        // The condition is already true; the wait only lets whatever waitFor runs before its first
        // check happen before the toast is read.
        AppTestSupport.waitFor(() -> true);
        assertNotEquals("数据解析失败", ShadowToast.getTextOfLatestToast());
        // The feed keeps the post it already showed after the empty reply.
        assertTrue(feedIndex(feed, d.content) >= 0);
    }

    @Test
    public void optionsSheetSharesAndCopiesTheDiscussionText() {
        String authorMobile = newMobile();
        Store.Discussion d = postDiscussion(server.store().tokenFor(authorMobile), "share-" + System.nanoTime());
        login(server, newMobile());
        HomeActivity activity = home();
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        int i = feedIndex(feed, d.content);

        // The row's more button opens a dialog whose share and copy entries are looked up through
        // the latest shown dialog.
        row(feed, i).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text is the author's
        // nickname, the fixed label, then the content.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.store().user(authorMobile).nickName + "的讨论：" + d.content,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The sheet is opened a second time because the share click is followed by a fresh dialog
        // for copy; the clipboard gets the bare content with no nickname prefix.
        row(feed, i).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(d.content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void searchFindsAnAgencyByPartOfItsNameAndKeepsTheTerm() {
        login(server, newMobile());
        HomeActivity activity = home();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("远航");
        activity.findViewById(R.id.search_button).performClick();
        // The home screen hands the term to SearchActivity in the search_text extra, which the
        // next line passes on unchanged.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("远航", intent.getStringExtra("search_text"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.agency_list);
        AppTestSupport.waitFor(() -> count(results) > 0);
        // A part of the name is enough: the first result's name contains the term without being
        // equal to it.
        assertEquals("环球远航移民", ((TextView) row(results, 0).findViewById(R.id.mobile_name)).getText().toString());

        // A second search screen starting with another term puts that term at position 0 of the
        // history and the earlier term at 1, newest first.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("search_text", "火星")).setup().get();
        RecyclerView history = again.findViewById(R.id.hist_search);
        assertEquals("远航", ((TextView) row(history, 1).findViewById(R.id.content)).getText().toString());

        // a tapped chip searches again; the chip deleted after that is the term that leaves the history
        row(history, 1).findViewById(R.id.content).performClick();
        // After delete_search is clicked, a chip's img removes its term; the position of the other
        // term's chip is found by text, since the tap above may have reordered the chips.
        again.findViewById(R.id.delete_search).performClick();
        int mars = AppTestSupport.text(row(history, 0), R.id.content).equals("火星") ? 0 : 1;
        row(history, mars).findViewById(R.id.img).performClick();
        assertEquals("[\"远航\"]", storedHistory());

        // past ten searches the chips keep the ten stored terms in order, and the last chip can be deleted
        for (int i = 0; i < 10; i++) {
            ((EditText) again.findViewById(R.id.search_et)).setText("term" + i);
            again.findViewById(R.id.search_btn).performClick();
        }
        again.findViewById(R.id.close).performClick();
        row(history, count(history) - 1).findViewById(R.id.img).performClick();
        assertEquals(terms(9, 1), chips(history));
        assertEquals(new Gson().toJson(terms(9, 1)), storedHistory());

        // a new screen shows the stored order, and a search past ten drops the oldest term
        SearchActivity later = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("search_text", "term10")).setup().get();
        ((EditText) later.findViewById(R.id.search_et)).setText("term11");
        later.findViewById(R.id.search_btn).performClick();
        assertEquals(terms(11, 2), chips(later.findViewById(R.id.hist_search)));
        assertEquals(new Gson().toJson(terms(11, 2)), storedHistory());
    }

    /** The stored search history (a JSON array, newest first), or null. */
    private String storedHistory() {
        // The key is absent until a search has been stored, so null means nothing was ever
        // written.
        return app.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE).getString("search_history_list", null);
    }

    private static List<String> chips(RecyclerView history) {
        // Binds every chip in adapter order and reads its content text.
        return IntStream.range(0, count(history))
                .mapToObj(i -> AppTestSupport.text(row(history, i), R.id.content)).collect(Collectors.toList());
    }

    /** "term" + newest down to "term" + oldest. */
    private static List<String> terms(int newest, int oldest) {
        // rangeClosed runs i upward from oldest, and newest + oldest - i maps that to a descending
        // list. For terms(11, 2), i = 2 gives term11 and i = 11 gives term2, ten entries in all.
        return IntStream.rangeClosed(oldest, newest).mapToObj(i -> "term" + (newest + oldest - i)).collect(Collectors.toList());
    }

    @Test
    public void emptyOrUnknownSearchFindsNothing() {
        login(server, newMobile());
        HomeActivity activity = home();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("   ");
        activity.findViewById(R.id.search_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Built without a search_text extra and with an empty field, the search button must leave
        // the history unwritten.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        assertNull(storedHistory());

        ((EditText) search.findViewById(R.id.search_et)).setText("不存在的机构");
        search.findViewById(R.id.search_btn).performClick();
        // An unknown term shows the no-results toast, which is the only thing this step checks.
        AppTestSupport.waitFor(() -> "未搜索到相关结果".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void newerVersionOpensTheUpdateDialogAndDownloadsTheApk() {
        login(server, newMobile());
        home();
        // The version check runs during startup, so the dialog appears without any click.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("v1.0.3", ((TextView) dialog.findViewById(R.id.tvVersionInfo)).getText().toString());

        dialog.findViewById(R.id.btnUpdate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        // The file the download must write to, in the app's external downloads directory.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        AppTestSupport.waitFor(() -> {
            // peek leaves the intent in place so it can still be read with getNextStartedActivity
            // for its MIME type after the file size check.
            Intent install = shadowOf(app).peekNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction());
        });
        // 32768 bytes is the length the downloaded file must have once the install intent has
        // started.
        assertEquals(32768, apk.length());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void sameVersionAsInstalledShowsNoDialog() {
        // The installed version code is set to 103 before the home screen starts its version
        // check, and under that version no UpdateDialog may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 103;
        login(server, newMobile());
        RecyclerView feed = home().findViewById(R.id.recyclerView);
        // Waiting for the feed adapter shows the startup requests have been answered.
        AppTestSupport.waitFor(() -> feed.getAdapter() != null);
        // An absence cannot be waited for, so the test lets a full second of wall time pass to
        // give a late version reply its chance before checking.
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}

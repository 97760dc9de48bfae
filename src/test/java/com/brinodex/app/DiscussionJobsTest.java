/*
 * Robolectric tests that drive the discussion, comment and report screens against the in-process
 * backend and then check both what the screens show and what the backend's store recorded. Each
 * test starts with setUp, which signs in a fresh mobile number, saves its token and loads the
 * global user, so the screens act as that user. Helpers post discussions through the real posting
 * screen, feed fake picker results, lay out RecyclerViews so their rows exist, and look up stored
 * rows by their unique content. Several tests replace comment page responses with canned JSON to
 * exercise replies that lack a list.
 */
package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import backend.BackendServer;
import backend.Store;
import com.brinodex.app.activity.CommentListActivity;
import com.brinodex.app.activity.ImageViewActivity;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.activity.ParticipateDiscussionActivity;
import com.brinodex.app.activity.ReportActivity;
import com.brinodex.app.adapter.CommentAdapter;
import com.brinodex.app.adapter.DiscussionAdapter;
import com.brinodex.app.bean.CommentResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.OperationCallback;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Discussions, comments and reports through their screens against the replacement server (J14, J23-J25). */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {

    /**
     * Shared counter across the tests in this run, so each setUp builds a mobile number no earlier
     * test used.
     */
    private static int nextMobile;

    /**
     * Backend whose store each test reads to confirm what the screens sent.
     */
    private BackendServer server;
    private Context context;
    /**
     * Mobile number of this test's user; tests append it to their content so store lookups by
     * content find only this test's rows.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // The counter is zero-padded to four digits, so the first test gets 13906000001 and the
        // second 13906000002; past 9999 the suffix grows to five digits.
        mobile = "1390600" + String.format("%04d", ++nextMobile);
        // The store issues the token for this mobile, and saving it lets the screens send it on
        // their requests.
        String token = server.store().tokenFor(mobile);
        new TokenManager(context).saveToken(token);
        AtomicBoolean done = new AtomicBoolean();
        // Loads the user into the global app context; addComment later reads the user id from
        // there.
        LoginNetManager.getUserInfo(context, token, new LoginInterfaces() {
            @Override
            public void onSuccess(String msg) {
                done.set(true);
            }

            @Override
            public void onFail(String msg) {
                // A failed lookup raises an error instead of leaving the flag unset, so a setup
                // problem is not reported as a timeout.
                throw new AssertionError(msg);
            }
        });
        // Setup goes on only after the user info has arrived, so no screen is built without a
        // signed-in user.
        AppTestSupport.waitFor(done::get);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** What the picker hands back: file Uris of small images written to the app's cache. */
    private Intent picked(int count) throws Exception {
        // With count 0 the loop never runs and the intent carries a null clip.
        Intent data = new Intent();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File f = new File(context.getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // The trailing byte is the loop index, so every picked file has different content.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) i});
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // ClipData is created around its first item, and later items are appended, so the
            // clip's order matches the file index.
            if (clip == null) clip = new ClipData("images", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        data.setClipData(clip);
        return data;
    }

    /**
     * Taps the image button, checks that it asked for a content picker, and answers that request
     * as the picker would.
     */
    private void pick(Activity activity, int count) throws Exception {
        activity.findViewById(R.id.image_button).performClick();
        // Taking the next started-for-result intent removes it from the shadow's queue, so a later
        // call sees only newer starts.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked(count));
    }

    private static int itemCount(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        // A RecyclerView with no adapter yet counts as empty instead of failing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void layout(View v) {
        // Robolectric does not lay out views by itself, so without this measure and layout a
        // RecyclerView has no child rows and getChildAt returns null. The width is exactly 1080
        // and the height up to 5000, tall enough for the rows these tests read.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that come due, which lets
        // delayed reloads happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Store.Discussion postedBy(String content) {
        // Linear search by exact content; returns null when nothing matches, so content must be
        // unique per test.
        for (Store.Discussion d : server.store().discussions()) if (d.content.equals(content)) return d;
        return null;
    }

    /** A discussion posted through the screen (the one way the app makes one), as the feed hands it on. */
    private MessageResponse.DiscussionItem discussion(String content, int images) throws Exception {
        // Always posts for agency 2, the agency the thread tests open afterwards.
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class,
                new Intent().putExtra("agencyId", "2")).setup().get();
        ((EditText) post.findViewById(R.id.content_edit_text)).setText(content);
        if (images > 0) {
            pick(post, images);
            // Publishing waits until every picked image has a preview, since previews appear only
            // after the pick is processed.
            AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == images);
        }
        post.findViewById(R.id.publish_button).performClick();
        // The screen finishes once publishing succeeds, and only then is the discussion sure to be
        // in the store.
        AppTestSupport.waitFor(post::isFinishing);
        // Assumes the post reached the store; a null here would fail at the next line.
        Store.Discussion d = postedBy(content);
        // Rebuilds the item from the stored row with only the fields the thread screen reads: ids,
        // content and image URLs.
        MessageResponse.DiscussionItem item = new MessageResponse.DiscussionItem();
        item.setDiscussionId(d.id);
        item.setAgencyId(d.agencyId);
        item.setUserId(d.userId);
        item.setContent(d.content);
        List<MessageResponse.ImageItem> list = new ArrayList<>();
        for (java.util.Map<String, Object> m : d.images) {
            MessageResponse.ImageItem img = new MessageResponse.ImageItem();
            img.setImageUrl((String) m.get("imageUrl"));
            list.add(img);
        }
        item.setImageList(list);
        return item;
    }

    // ---- J23 ------------------------------------------------------------------------------------

    @Test
    public void discussionWithTwoImagesIsStoredAndShowsOnTheAgencyPage() throws Exception {
        // Agency 1 is passed as a string extra; the stored discussion later holds it as the number
        // 1.
        Activity detail = Robolectric.buildActivity(MobileDetailActivity.class,
                new Intent().putExtra("agencyId", "1")).setup().get();
        detail.findViewById(R.id.discuss).performClick();
        // Building the posting screen from the intent the detail page started keeps the extras the
        // detail page set.
        Intent discussIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class, discussIntent).setup().get();

        String content = "Visa came through " + mobile;
        ((EditText) post.findViewById(R.id.content_edit_text)).setText(content);
        pick(post, 3);
        AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == 3);

        // delete the first preview: confirm, and the server drops the file
        RecyclerView previews = post.findViewById(R.id.image_preview_container);
        // The previews must be laid out before their first row's delete button can be found.
        layout(previews);
        previews.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the toast text because the delete finishes only after the server answers.
        AppTestSupport.waitFor(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Three picked minus one deleted leaves two previews.
        assertEquals(2, itemCount(post, R.id.image_preview_container));

        // Publishing with two images must store exactly two image entries, which the next lines
        // check.
        post.findViewById(R.id.publish_button).performClick();
        AppTestSupport.waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Store.Discussion stored = postedBy(content);
        assertEquals(1, stored.agencyId);
        // The stored author is the signed-in test user, looked up by mobile.
        assertEquals(server.store().user(mobile).userId, stored.userId);
        assertEquals(2, stored.images.size());
        for (java.util.Map<String, Object> img : stored.images)
            assertTrue(server.store().file((String) img.get("imageUrl")).length > 0);

        // Hands the posting screen's result code back to the detail page as the answer to its
        // request, which prompts it to reload the list.
        shadowOf(detail).receiveResult(discussIntent, shadowOf(post).getResultCode(), null);
        // Gives the reload's delayed work a second of looper time.
        idleFor(1000);
        DiscussionAdapter adapter = (DiscussionAdapter) ((RecyclerView) detail.findViewById(R.id.discussion_list)).getAdapter();
        AppTestSupport.waitFor(() -> adapter.getItemCount() > 0);
        RecyclerView list = detail.findViewById(R.id.discussion_list);
        layout(list);
        // The new discussion is expected in the first row, found by its exact text anywhere inside
        // that row.
        assertTrue(withText(list.getChildAt(0), content) != null);
    }

    private static View withText(View v, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null
        // when none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void postingNeedsTextOrAnImageAndTakesAtMostNineImages() throws Exception {
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class,
                new Intent().putExtra("agencyId", "1")).setup().get();
        View publish = post.findViewById(R.id.publish_button);
        // Publish starts disabled while there is neither text nor an image.
        assertFalse(publish.isEnabled());
        ((EditText) post.findViewById(R.id.content_edit_text)).setText("   ");
        // Text that is only spaces keeps publish disabled.
        assertFalse(publish.isEnabled());
        // performClick reaches the click listener even while the view is disabled, and the
        // listener shows the expected toast.
        publish.performClick();
        assertEquals("请输入讨论内容或上传图片", ShadowToast.getTextOfLatestToast());

        // Ten images at once are rejected whole; the toast reports that zero are already attached.
        pick(post, 10);
        assertEquals("最多只能上传9张图片，当前已有0张", ShadowToast.getTextOfLatestToast());
        // Exactly nine are accepted, and with images attached publish becomes enabled.
        pick(post, 9);
        AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == 9);
        assertTrue(publish.isEnabled());
        // At nine images the button shows a toast and starts no picker, so no started-for-result
        // intent is left in the queue.
        post.findViewById(R.id.image_button).performClick();
        assertEquals("最多只能上传9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedActivityForResult());
    }

    // ---- J24 ------------------------------------------------------------------------------------

    private static void send(String text) {
        // The reply dialog is taken as the most recent dialog, so callers must open it just before
        // calling this.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reply_content_edit)).setText(text);
        // Confirm must become enabled once text is entered.
        assertTrue(dialog.findViewById(R.id.reply_confirm_button).isEnabled());
        dialog.findViewById(R.id.reply_confirm_button).performClick();
    }

    private Store.Comment comment(String content) {
        // Same linear search as postedBy, over the stored comments.
        for (Store.Comment c : server.store().comments()) if (c.content.equals(content)) return c;
        return null;
    }

    /** Replies shown under the first root comment (the list is replaced on every reload). */
    private static int replies(RecyclerView list) {
        List<CommentResponse.CommentItem> roots = ((CommentAdapter) list.getAdapter()).getCommentList();
        // Returns 0 when there are no roots or when the first root's replies are null.
        return roots.isEmpty() || roots.get(0).getChildComments() == null ? 0 : roots.get(0).getChildComments().size();
    }

    /** Opens the newest discussion of the agency page, once its row shows these texts, as a tap on it does. */
    private static Activity openFromAgencyPage(Activity detail, String... shown) {
        RecyclerView rows = detail.findViewById(R.id.discussion_list);
        // The rows are laid out again on every poll because the list can refresh while waiting.
        // Every text in shown must appear in the first row, and an empty list keeps the wait
        // going.
        AppTestSupport.waitFor(() -> {
            layout(rows);
            for (String text : shown) if (rows.getChildCount() == 0 || withText(rows.getChildAt(0), text) == null) return false;
            return true;
        });
        // Tapping the row starts the thread screen for result, and building from that intent
        // passes the same extras.
        rows.getChildAt(0).performClick();
        return Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void commentReplyAndLikesInTheThread() throws Exception {
        String content = "Thread " + mobile;
        // The discussion is posted for agency 2, which is the page opened next.
        discussion(content, 0);
        Activity detail = Robolectric.buildActivity(MobileDetailActivity.class,
                new Intent().putExtra("agencyId", "2")).setup().get();
        Activity thread = openFromAgencyPage(detail, content);
        RecyclerView list = thread.findViewById(R.id.recyclerView);

        thread.findViewById(R.id.comment_button).performClick();
        // The dialog opened by the comment button sends a root comment.
        send("First! " + mobile);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Store.Comment root = comment("First! " + mobile);
        // A root comment is stored with parent id 0.
        assertEquals(0, root.parentId);

        layout(list);
        // The first row's reply area opens a reply to that root.
        list.getChildAt(0).findViewById(R.id.reply_layout).performClick();
        send("Agreed " + mobile);
        AppTestSupport.waitFor(() -> replies(list) == 1);
        assertEquals(root.id, comment("Agreed " + mobile).rootId);
        // The discussion's comment count includes the root and the reply, giving 2, while the
        // root's child count is 1.
        assertEquals(2, postedBy(content).commentCount);
        assertEquals(1, comment("First! " + mobile).childCount);
        layout(list);
        View replies = list.getChildAt(0).findViewById(R.id.child_comments_container);
        assertTrue(withText(replies, "Agreed " + mobile) != null);

        // a reply to that reply goes into the same thread, to its author
        ((View) withText(replies, "回复").getParent()).performClick();
        send("Me too " + mobile);
        // The nested reply is listed flat under the same root, so the root shows two replies.
        AppTestSupport.waitFor(() -> replies(list) == 2);
        Store.Comment nested = comment("Me too " + mobile);
        // Its parent is the reply it answers, while its root stays the first comment.
        assertEquals(comment("Agreed " + mobile).id, nested.parentId);
        assertEquals(root.id, nested.rootId);

        layout(list);
        list.getChildAt(0).findViewById(R.id.like_layout).performClick();
        // Liking the root comment adds exactly one entry to its likedBy, and the row's count then
        // reads 1.
        AppTestSupport.waitFor(() -> comment("First! " + mobile).likedBy.size() == 1);
        layout(list);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.like_count)).getText().toString());

        // This like count belongs to the discussion shown at the top of the thread screen, not to
        // a comment.
        TextView likes = thread.findViewById(R.id.like_count);
        likes.performClick();
        AppTestSupport.waitFor(() -> "1".equals(likes.getText().toString()));
        // The like on the discussion is recorded once in its likedBy.
        assertEquals(1, postedBy(content).likedBy.size());
        thread.findViewById(R.id.comment_button).performClick();
        send("Second " + mobile);
        AppTestSupport.waitFor(() -> comment("Second " + mobile) != null);
        thread.findViewById(R.id.back_button).performClick();
        // Going back returns RESULT_OK, which the agency page needs in order to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());

        // opened again from the refreshed agency page, the like is still the user's: a tap takes it back
        shadowOf(detail).receiveResult(thread.getIntent(), Activity.RESULT_OK, null);
        idleFor(1000);
        // Reopens only once the refreshed row shows the content and a like count of 1.
        TextView likesAgain = openFromAgencyPage(detail, content, "1").findViewById(R.id.like_count);
        assertEquals("1", likesAgain.getText().toString());
        likesAgain.performClick();
        // Taking the like back leaves zero likes, which the label shows as empty text, and the
        // store's likedBy becomes empty.
        AppTestSupport.waitFor(() -> "".equals(likesAgain.getText().toString()));
        assertTrue(postedBy(content).likedBy.isEmpty());
    }

    @Test
    public void likeAnsweredAfterTheAgencyPageClosedIsKept() throws Exception {
        String content = "Liked late " + mobile;
        discussion(content, 0);
        ActivityController<MobileDetailActivity> page = Robolectric.buildActivity(MobileDetailActivity.class,
                new Intent().putExtra("agencyId", "2")).setup();
        RecyclerView rows = page.get().findViewById(R.id.discussion_list);
        AppTestSupport.waitFor(() -> {
            layout(rows);
            // Waits until the first row is laid out and shows this test's discussion.
            return rows.getChildCount() > 0 && withText(rows.getChildAt(0), content) != null;
        });
        // the row's like (hidden in the row for now) is sent, and the page closes before the answer
        rows.getChildAt(0).findViewById(R.id.like_count).performClick();
        // The page is paused, stopped and destroyed before the like request is answered.
        page.pause().stop().destroy();
        // The like must still reach the store after the page is gone.
        AppTestSupport.waitFor(() -> postedBy(content).likedBy.size() == 1);
    }

    /** A comment made through the app's own client, as the thread's dialogs send it. */
    private void addComment(MessageResponse.DiscussionItem item, Long parentId, String content) {
        AtomicBoolean done = new AtomicBoolean();
        // Sends as the signed-in user, whose id comes from the global user that setUp loaded; a
        // null parentId makes a root comment.
        HomeManager.addComment(context, new TokenManager(context).getToken(), item.getAgencyId(), item.getDiscussionId(),
                (long) AppContext.getInstance().getUserBean().getUserId(), parentId, null, content, new OperationCallback() {
                    @Override
                    public void onSuccess(MessageResponse message) {
                        done.set(true);
                    }

                    @Override
                    public void onFail(String error) {
                        // A failed send raises an error, so a rejected comment fails the test
                        // instead of timing out.
                        throw new AssertionError(error);
                    }
                });
        AppTestSupport.waitFor(done::get);
    }

    @Test
    public void repliesPastTheFirstTenAreReachedThroughLoadMore() throws Exception {
        MessageResponse.DiscussionItem item = discussion("Busy " + mobile, 0);
        addComment(item, null, "Root " + mobile);
        long rootId = comment("Root " + mobile).id;
        // Eleven replies to one root, one more than the first page of replies shows.
        for (int i = 1; i <= 11; i++) addComment(item, rootId, "Reply " + i);
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        RecyclerView list = thread.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The first page of replies holds ten of the eleven.
        AppTestSupport.waitFor(() -> replies(list) == 10);
        layout(list);
        View more = list.getChildAt(0).findViewById(R.id.load_more_child_comments);
        // With one reply left, the load-more control is visible.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Loading more brings in the eleventh reply, and the control then hides.
        AppTestSupport.waitFor(() -> replies(list) == 11);
        layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.load_more_child_comments).getVisibility());

        // after a comment the reload fetches the open thread's replies again; a page without a list is no error
        AppTestSupport.answer("app/comment/root-page", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":[{\"commentId\":"
                + rootId + ",\"content\":\"Root\",\"childComments\":[{\"commentId\":1,\"content\":\"Reply 1\"}]}]}}");
        // Replies fetched after the reload come back with no list at all.
        AppTestSupport.answer("app/comment/child-page", NO_LIST);
        thread.findViewById(R.id.comment_button).performClick();
        send("Later " + mobile);
        AppTestSupport.waitFor(() -> comment("Later " + mobile) != null);
        // The comment is still reported as submitted even though the replies page lacked a list.
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Successful page body carrying hasNext false and no list key.
     */
    private static final String NO_LIST = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"hasNext\":false}}";

    @Test
    public void pagesWithoutAListShowAsEmpty() throws Exception {
        MessageResponse.DiscussionItem item = discussion("Quiet " + mobile, 0);
        addComment(item, null, "Root " + mobile);
        // a comment's replies, the reload after a comment and a thread's first page each come without a list
        AppTestSupport.answer("app/comment/child-page", NO_LIST);
        // Counting toasts before and after shows that a missing list raises no error toast.
        int toasts = ShadowToast.shownToastCount();
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        RecyclerView list = thread.findViewById(R.id.recyclerView);
        // The root comment still shows even though its replies page had no list.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // From here on, root pages also come back without a list.
        AppTestSupport.answer("app/comment/root-page", NO_LIST);
        thread.findViewById(R.id.comment_button).performClick();
        send("Second " + mobile);
        AppTestSupport.waitFor(() -> comment("Second " + mobile) != null);
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
        // The reload after the comment leaves the list empty instead of keeping the old rows.
        assertEquals(0, list.getAdapter().getItemCount());

        toasts = ShadowToast.shownToastCount();
        Activity again = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        AppTestSupport.waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A thread whose first page has no list hides its list and shows no toast.
        assertEquals(View.GONE, again.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aRowReboundToACommentWithoutUserInfoShowsTheDefaultAvatar() throws Exception {
        MessageResponse.DiscussionItem item = discussion("Faces " + mobile, 0);
        // Provides an image URL the backend can serve to this user, used as the first comment's
        // avatar.
        String face = AppTestSupport.servedImage(new TokenManager(context).getToken());
        // Two root comments: the first with user info and an avatar, the second with null user
        // info.
        AppTestSupport.answer("app/comment/root-page", "{\"code\":200,\"msg\":\"\",\"data\":{\"hasNext\":false,\"list\":["
                + "{\"commentId\":1,\"content\":\"face\",\"userInfo\":{\"nickName\":\"甲\",\"avatar\":\"" + face + "\"}},"
                + "{\"commentId\":2,\"content\":\"none\",\"userInfo\":null}]}}");
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        RecyclerView list = thread.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView avatar = holder.itemView.findViewById(R.id.comment_user_avatar);
        AppTestSupport.waitForImage(avatar);
        // The avatar of row 0 must be the served image, not the default resource.
        assertNotEquals(R.mipmap.no_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Reuses row 0's holder for position 1, as scrolling would, so the image left by the first
        // comment is in place before the rebind.
        AppTestSupport.rebind(list, holder, 1);
        AppTestSupport.waitForImage(avatar);
        // After the rebind the comment without user info shows the default avatar, not the
        // previous row's image.
        assertEquals(R.mipmap.no_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    // ---- J25 ------------------------------------------------------------------------------------

    @Test
    public void tappedImageOpensTheViewerAtItsPage() throws Exception {
        // Two images are posted, so the viewer's pages are numbered 1 and 2.
        MessageResponse.DiscussionItem item = discussion("Pictures " + mobile, 2);
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        RecyclerView images = thread.findViewById(R.id.original_message_image_recycler_view);
        layout(images);
        // Tapping the second image, at index 1, must open the viewer at page index 1.
        images.getChildAt(1).performClick();
        Intent open = shadowOf(thread).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        ViewPager2 pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The counter reads the page index plus one over the image count, so index 1 of 2 gives
        // 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.image_counter)).getText().toString());
        layout(pager);
        // A tap on the full-screen image closes the viewer.
        viewer.findViewById(R.id.full_screen_image).performClick();
        assertTrue(viewer.isFinishing());
    }

    // ---- J14 ------------------------------------------------------------------------------------

    private Activity reportScreen(Activity thread) {
        // The more menu opens a dialog whose report entry starts the report screen.
        thread.findViewById(R.id.more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        // The report screen is started with startActivity, so it is read from the plain
        // started-activity queue.
        Activity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        RadioGroup types = report.findViewById(R.id.report_type_group);
        // Report types load asynchronously, and the screen counts as ready only when all six radio
        // buttons exist.
        AppTestSupport.waitFor(() -> types.getChildCount() == 6);
        return report;
    }

    @Test
    public void reportIsStoredWithItsType() throws Exception {
        MessageResponse.DiscussionItem item = discussion("Spam " + mobile, 0);
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        Activity report = reportScreen(thread);
        RadioGroup types = report.findViewById(R.id.report_type_group);
        ((RadioButton) types.getChildAt(2)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_reason_edit)).setText("links to a shop");
        Button submit = report.findViewById(R.id.submit_btn);
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppTestSupport.waitFor(report::isFinishing);
        assertEquals("举报提交成功，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
        // The newest stored report is the last one in the store's list.
        java.util.Map<String, Object> stored = server.store().reports().get(server.store().reports().size() - 1);
        assertEquals("Ad", stored.get("reportType"));
        // The business type is 0 for a report on a discussion.
        assertEquals(0, stored.get("businessType"));
        // The discussion id is cast to int so the boxed value compares equal to the stored
        // Integer.
        assertEquals((int) item.getDiscussionId(), stored.get("businessId"));
        assertEquals("links to a shop", stored.get("reportReason"));
    }

    @Test
    public void reportWithoutATypeIsNotSent() throws Exception {
        MessageResponse.DiscussionItem item = discussion("Rude " + mobile, 0);
        Activity thread = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("discussion_item", item)).setup().get();
        Activity report = reportScreen(thread);
        // The report count is taken before submitting, to show that nothing is added.
        int before = server.store().reports().size();
        ((EditText) report.findViewById(R.id.report_reason_edit)).setText("rude words");
        Button submit = report.findViewById(R.id.submit_btn);
        // A reason without a type leaves submit disabled.
        assertFalse(submit.isEnabled());
        // performClick still runs the listener, which only shows the toast and keeps the screen
        // open.
        submit.performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        assertEquals(before, server.store().reports().size());
    }
}

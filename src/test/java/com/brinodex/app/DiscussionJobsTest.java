package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Discussions, comments and reports through their screens against the replacement server (J14, J23-J25). */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {

    private static int nextMobile;

    private BackendServer server;
    private Context context;
    private String mobile;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        mobile = "1390600" + String.format("%04d", ++nextMobile);
        new TokenManager(context).saveToken(server.store().tokenFor(mobile));
        AtomicBoolean done = new AtomicBoolean();
        LoginNetManager.getUserInfo(context, server.store().tokenFor(mobile), new LoginInterfaces() {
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

    // ---- helpers ------------------------------------------------------------------------------

    /** What the picker hands back: file Uris of small images written to the app's cache. */
    private Intent picked(int count) throws Exception {
        Intent data = new Intent();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File f = new File(context.getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) i});
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null) clip = new ClipData("images", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        data.setClipData(clip);
        return data;
    }

    private void pick(Activity activity, int count) throws Exception {
        activity.findViewById(R.id.image_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked(count));
    }

    private static int itemCount(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Store.Discussion postedBy(String content) {
        for (Store.Discussion d : server.store().discussions()) if (d.content.equals(content)) return d;
        return null;
    }

    /** A discussion posted through the screen (the one way the app makes one), as the feed hands it on. */
    private MessageResponse.DiscussionItem discussion(String content, int images) throws Exception {
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class,
                new Intent().putExtra("agencyId", "2")).setup().get();
        ((EditText) post.findViewById(R.id.content_edit_text)).setText(content);
        if (images > 0) {
            pick(post, images);
            AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == images);
        }
        post.findViewById(R.id.publish_button).performClick();
        AppTestSupport.waitFor(post::isFinishing);
        Store.Discussion d = postedBy(content);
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
        Activity detail = Robolectric.buildActivity(MobileDetailActivity.class,
                new Intent().putExtra("agencyId", "1")).setup().get();
        detail.findViewById(R.id.discuss).performClick();
        Intent discussIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class, discussIntent).setup().get();

        String content = "Visa came through " + mobile;
        ((EditText) post.findViewById(R.id.content_edit_text)).setText(content);
        pick(post, 3);
        AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == 3);

        // delete the first preview: confirm, and the server drops the file
        RecyclerView previews = post.findViewById(R.id.image_preview_container);
        layout(previews);
        previews.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, itemCount(post, R.id.image_preview_container));

        post.findViewById(R.id.publish_button).performClick();
        AppTestSupport.waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Store.Discussion stored = postedBy(content);
        assertEquals(1, stored.agencyId);
        assertEquals(2, stored.images.size());
        for (java.util.Map<String, Object> img : stored.images)
            assertTrue(server.store().file((String) img.get("imageUrl")).length > 0);

        shadowOf(detail).receiveResult(discussIntent, shadowOf(post).getResultCode(), null);
        idleFor(1000);
        DiscussionAdapter adapter = (DiscussionAdapter) ((RecyclerView) detail.findViewById(R.id.discussion_list)).getAdapter();
        AppTestSupport.waitFor(() -> adapter.getItemCount() > 0);
        RecyclerView list = detail.findViewById(R.id.discussion_list);
        layout(list);
        assertTrue(texts(list.getChildAt(0)).contains(content));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void postingNeedsTextOrAnImageAndTakesAtMostNineImages() throws Exception {
        Activity post = Robolectric.buildActivity(ParticipateDiscussionActivity.class,
                new Intent().putExtra("agencyId", "1")).setup().get();
        View publish = post.findViewById(R.id.publish_button);
        assertFalse(publish.isEnabled());
        ((EditText) post.findViewById(R.id.content_edit_text)).setText("   ");
        assertFalse(publish.isEnabled());
        publish.performClick();
        assertEquals("请输入讨论内容或上传图片", ShadowToast.getTextOfLatestToast());

        pick(post, 10);
        assertEquals("最多只能上传9张图片，当前已有0张", ShadowToast.getTextOfLatestToast());
        pick(post, 9);
        AppTestSupport.waitFor(() -> itemCount(post, R.id.image_preview_container) == 9);
        assertTrue(publish.isEnabled());
        post.findViewById(R.id.image_button).performClick();
        assertEquals("最多只能上传9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedActivityForResult());
    }
}

/*
 * Shows one discussion post above its full reply list and lets the user answer any reply on this
 * screen. initData reads a DiscussionItem from the intent extra "discussion_item", fills the
 * header views through setupOriginalDiscussion, and passes the item's reply list to
 * AllRepliesAdapter. It uses views looked up in initView, so initView must run first. Tapping a
 * reply opens a ReplyDialog; its submit callback builds a new ReplyItem addressed to that reply's
 * author, appends it to the DiscussionItem, and refreshes both the adapter and the title count.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.AllRepliesAdapter;
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.bean.ReplyItem;
import com.brinodex.app.view.ReplyDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.List;

/**
 * 全部回复界面Activity
 */
public class AllRepliesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private RecyclerView allRepliesList;

    // 原始讨论内容视图
    private ImageView originalUserAvatar;
    private TextView originalUserName;
    private TextView originalPostTime;
    private TextView originalTopicTitle;
    private TextView originalDiscussionContent;
    private TextView originalLikeCount;
    private TextView originalReplyCount;

    /**
     * Stays null when the intent carries no such extra; the reply list, adapter and title are then
     * left unset.
     */
    private DiscussionItem discussionItem;
    private List<ReplyItem> replyList;
    private AllRepliesAdapter allRepliesAdapter;
    /**
     * Replaced each time a reply is tapped, so only the most recently opened dialog receives image
     * results in onActivityResult.
     */
    private ReplyDialog currentReplyDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_all_replies);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.title_text);

        originalUserAvatar = findViewById(R.id.original_user_avatar);
        originalUserName = findViewById(R.id.original_user_name);
        originalPostTime = findViewById(R.id.original_post_time);
        originalTopicTitle = findViewById(R.id.original_topic_title);
        originalDiscussionContent = findViewById(R.id.original_discussion_content);
        originalLikeCount = findViewById(R.id.original_like_count);
        originalReplyCount = findViewById(R.id.original_reply_count);

        allRepliesList = findViewById(R.id.all_replies_list);

        // 设置RecyclerView布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        allRepliesList.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // 从Intent中获取数据
        Intent intent = getIntent();
        // The key must match the one the starting intent used, and the stored object must be a
        // DiscussionItem or the cast throws ClassCastException.
        discussionItem = (DiscussionItem) intent.getSerializableExtra("discussion_item");

        if (discussionItem != null) {
            // 显示原始讨论内容
            setupOriginalDiscussion();

            // 获取回复列表
            replyList = discussionItem.getReplyList();
            // The count comes from the list size, so a list of 3 replies shows "全部回复 (3)".
            titleText.setText("全部回复 (" + replyList.size() + ")");

            // 设置适配器
            allRepliesAdapter = new AllRepliesAdapter(this, replyList);
            allRepliesList.setAdapter(allRepliesAdapter);

            // 设置适配器点击事件
            allRepliesAdapter.setOnReplyClickListener(new AllRepliesAdapter.OnReplyClickListener() {
                @Override
                public void onReplyClick(ReplyItem replyItem, int position) {
                    showReplyDialog(replyItem, position);
                }
            });
        }
    }

    private void setupOriginalDiscussion() {
        if (discussionItem != null) {
            originalUserName.setText(discussionItem.getUserName());
            originalPostTime.setText(discussionItem.getPostTime());

            // 设置话题标题显示
            if (discussionItem.getTopicTitle() != null && !discussionItem.getTopicTitle().isEmpty()) {
                originalTopicTitle.setText("正在讨论：" + discussionItem.getTopicTitle());
                originalTopicTitle.setVisibility(View.VISIBLE);
            } else {
                originalTopicTitle.setVisibility(View.GONE);
            }

            originalDiscussionContent.setText(discussionItem.getDiscussionContent());
            originalLikeCount.setText(String.valueOf(discussionItem.getLikeCount()));
            originalReplyCount.setText(String.valueOf(discussionItem.getReplyCount()));
        }
    }

    /**
     * The listener captures the tapped replyItem and its position so the submit handler knows
     * which reply is being answered.
     */
    private void showReplyDialog(ReplyItem replyItem, int position) {
        currentReplyDialog = new ReplyDialog();
        currentReplyDialog.setOnReplyListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onReplySubmit(String replyText, String selectedImagePath) {
                handleReplySubmit(replyItem, position, replyText, selectedImagePath);
            }
        });
        currentReplyDialog.show(this);
    }

    /**
     * 处理回复提交
     */
    private void handleReplySubmit(ReplyItem originalReply, int position, String replyText, String imagePath) {
        // The reply only goes into the in-memory DiscussionItem below; nothing in this method
        // sends it anywhere, and the toast appears before it is added.
        ToastUtils.showCustomToast(this, "回复成功！");

        // 创建新的回复对象
        ReplyItem newReply = new ReplyItem(
                "reply_" + System.currentTimeMillis(),
                "current_user_id", // 当前用户ID
                "当前用户", // 当前用户名
                "", // 头像URL
                replyText,
                "刚刚",
                originalReply.getReplyUserId(), // 被回复的用户ID
                originalReply.getReplyUserName(), // 被回复的用户名
                imagePath // 图片路径
        );

        // 添加到讨论项的回复列表中
        discussionItem.addReply(newReply);

        // 在适配器中添加新回复
        allRepliesAdapter.updateData(discussionItem.getReplyList());
        // The title is recounted from the same list, so 3 replies become "全部回复 (4)".
        titleText.setText("全部回复 (" + discussionItem.getReplyList().size() + ")");

    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker result is forwarded so the open dialog can take the chosen image; if no
        // dialog was ever opened, the result is simply dropped here.
        super.onActivityResult(requestCode, resultCode, data);

        // 将结果传递给当前的回复对话框
        if (currentReplyDialog != null) {
            currentReplyDialog.handleImageResult(requestCode, resultCode, data);
        }
    }
}

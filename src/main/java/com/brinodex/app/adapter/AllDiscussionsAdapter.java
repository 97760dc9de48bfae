/*
 * Renders discussion posts as RecyclerView rows and forwards taps to optional listeners that the
 * host sets. Each row shows the author, topic, body, like count, a time-and-location line and an
 * inline preview of replies. Holders are inflated once and rebound as rows scroll, so
 * onBindViewHolder resets every text and click handler from the DiscussionItem at that position.
 * setupReplyList builds the reply preview, inflating a fresh view for each reply through
 * createReplyView. The overflow icon opens a DiscussionOptionsDialog whose choices are relayed to
 * the option listener, and tapping the topic area opens MobileDetailActivity for the item's agency
 * id.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.bean.ReplyItem;
import com.brinodex.app.view.DiscussionOptionsDialog;

import java.util.List;

public class AllDiscussionsAdapter extends RecyclerView.Adapter<AllDiscussionsAdapter.AllDiscussionsViewHolder> {

    /**
     * Used to inflate layouts, and also to start activities and show the options dialog; those
     * last two happen only when it is an Activity.
     */
    private Context context;
    /**
     * Stored as given, not copied. getItemCount treats null as empty, but onBindViewHolder needs a
     * non-null list with an entry at every bound position.
     */
    private List<DiscussionItem> discussionList;
    /**
     * All four listeners are optional; each click handler checks its listener for null and does
     * nothing when it is unset.
     */
    private OnItemClickListener onItemClickListener;
    private OnReplyClickListener onReplyClickListener;
    private OnViewAllRepliesClickListener onViewAllRepliesClickListener;
    private OnOptionClickListener onOptionClickListener;

    public interface OnItemClickListener {
        void onItemClick(DiscussionItem discussionItem, int position);
    }

    public interface OnReplyClickListener {
        void onReplyClick(DiscussionItem discussionItem, int position);
    }

    public interface OnViewAllRepliesClickListener {
        void onViewAllRepliesClick(DiscussionItem discussionItem, int position);
    }

    /**
     * Receives only the three actionable dialog choices; cancel and dismiss are not forwarded.
     */
    public interface OnOptionClickListener {
        void onShareClick(DiscussionItem discussionItem, int position);
        void onCopyClick(DiscussionItem discussionItem, int position);
        void onReportClick(DiscussionItem discussionItem, int position);
    }

    public AllDiscussionsAdapter(Context context, List<DiscussionItem> discussionList) {
        this.context = context;
        this.discussionList = discussionList;
    }

    /**
     * Listeners may be set before or after binding, because the click lambdas read these fields
     * when tapped, not when bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.onOptionClickListener = listener;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.onReplyClickListener = listener;
    }

    public void setOnViewAllRepliesClickListener(OnViewAllRepliesClickListener listener) {
        this.onViewAllRepliesClickListener = listener;
    }

    @Override
    public AllDiscussionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the item layout's own layout params apply
        // and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.discussion_item_new, parent, false);
        return new AllDiscussionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllDiscussionsViewHolder holder, int position) {
        DiscussionItem discussionItem = discussionList.get(position);
        if (discussionItem.getUserAvatar() != null && !discussionItem.getUserAvatar().isEmpty()) {

        } else {

        }

        // 绑定用户信息
        if (discussionItem.getUserName() != null && !discussionItem.getUserName().isEmpty()) {
            holder.userName.setText(discussionItem.getUserName());
        } else {
            // Null and empty names both fall back to the same fixed anonymous label.
            holder.userName.setText("匿名");
        }

        // 绑定基本信息
        holder.postTime.setText(discussionItem.getPostTime());
        holder.topicTitle.setText(discussionItem.getTopicTitle());
        holder.discussionContent.setText(discussionItem.getDiscussionContent());
        
        // 绑定点赞数
        holder.likeCount.setText(String.valueOf(discussionItem.getLikeCount()));
        
        // 绑定时间和地址信息
        // 直接使用 DiscussionItem 的 getLocation() 方法
        String location = discussionItem.getLocation();
        // Joins time and location with a middle dot, e.g. "10:30" and "Beijing" give "10:30 ·
        // Beijing". A null location is replaced by a fixed unknown-location text, but an empty one
        // is kept, giving "10:30 · " with nothing after it.
        String timeAndLocation = discussionItem.getPostTime() + " · " + (location != null ? location : "未知位置");
        holder.timeLocationText.setText(timeAndLocation);
        
        // 绑定回复数据
        setupReplyList(holder, discussionItem, position);

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Passes the item and position captured when this row was bound.
                onItemClickListener.onItemClick(discussionItem, position);
            }
        });

        holder.moreOptions.setOnClickListener(v -> {
            // 显示底部选项对话框
            showDiscussionOptionsDialog(discussionItem, position);
        });

        // Increments the like total on the bound DiscussionItem itself and redraws the count, e.g.
        // 7 becomes 8. Only that object and this TextView change; the adapter is not notified.
        holder.likeCount.setOnClickListener(v -> {
            // 处理点赞逻辑
            int currentLikes = discussionItem.getLikeCount();
            discussionItem.setLikeCount(currentLikes + 1);
            holder.likeCount.setText(String.valueOf(discussionItem.getLikeCount()));
        });

        holder.replyButton.setOnClickListener(v -> {
            if (onReplyClickListener != null) {
                onReplyClickListener.onReplyClick(discussionItem, position);
            }
        });

        // 时间地址栏点击事件，不做处理
        holder.timeLocationText.setOnClickListener(v -> {
        });

        // 话题信息区域点击事件 - 跳转到代办详情
        holder.topicInfo.setOnClickListener(v -> {
            String selectedAgencyId = discussionItem.getAgencyId();
            // Navigation happens only when the item has a non-empty agency id and the context is
            // an Activity; otherwise the tap is ignored.
            if (!TextUtils.isEmpty(selectedAgencyId) && context instanceof Activity) {
                Intent intent = new Intent(context, MobileDetailActivity.class);
                // The id travels under the "agencyId" extra key, which the detail screen has to
                // read with the same key.
                intent.putExtra("agencyId", selectedAgencyId);
                context.startActivity(intent);
            }
        });
    }
    
    /**
     * Fills the row's reply area from the item's reply list and hides the area entirely when there
     * are no replies. Holders are reused, so old reply views are removed and the view-all link is
     * explicitly shown or hidden on every bind.
     */
    private void setupReplyList(AllDiscussionsViewHolder holder, DiscussionItem discussionItem, int position) {
        List<ReplyItem> replyList = discussionItem.getReplyList();
        
        if (replyList == null || replyList.isEmpty()) {
            // 没有回复，隐藏回复列表容器
            holder.replyListContainer.setVisibility(View.GONE);
            // Returning early leaves any old child views in replyList, but they stay unseen
            // because their container is gone.
            return;
        }
        
        // 显示回复列表容器
        holder.replyListContainer.setVisibility(View.VISIBLE);
        
        // 清空之前的回复列表
        holder.replyList.removeAllViews();
        
        // 获取前两条回复显示
        List<ReplyItem> firstTwoReplies = discussionItem.getFirstTwoReplies();
        // Only the replies from getFirstTwoReplies are inflated. Each gets a newly inflated view;
        // reply views are not reused.
        for (ReplyItem reply : firstTwoReplies) {
            View replyView = createReplyView(reply);
            holder.replyList.addView(replyView);
        }
        
        // 如果有更多回复，显示"查看全部回复"
        if (discussionItem.hasMoreReplies()) {
            holder.viewAllReplies.setVisibility(View.VISIBLE);
            // The count is the full reply list size, not the number previewed: with 5 replies, two
            // previews show and the link names all 5.
            holder.viewAllReplies.setText("查看全部" + replyList.size() + "条回复");
            // The handler is reassigned on every bind so that it refers to this row's item rather
            // than the previous occupant's.
            holder.viewAllReplies.setOnClickListener(v -> {
                if (onViewAllRepliesClickListener != null) {
                    onViewAllRepliesClickListener.onViewAllRepliesClick(discussionItem, position);
                }
            });
        } else {
            holder.viewAllReplies.setVisibility(View.GONE);
        }
    }
    
    /**
     * Inflates a reply row with no parent, so the root's layout_ attributes are dropped and the
     * LinearLayout it is added to applies default params.
     */
    private View createReplyView(ReplyItem reply) {
        View replyView = LayoutInflater.from(context).inflate(R.layout.reply_item, null);
        
        ImageView replyUserAvatar = replyView.findViewById(R.id.reply_user_avatar);
        TextView replyUserName = replyView.findViewById(R.id.reply_user_name);
        TextView replyTargetName = replyView.findViewById(R.id.reply_target_name);
        TextView replyContent = replyView.findViewById(R.id.reply_content);
        TextView replyTime = replyView.findViewById(R.id.reply_time);
        
        // 设置回复者头像
        if (reply.getReplyUserAvatar() != null && !reply.getReplyUserAvatar().isEmpty()) {
        } else {
        }
        
        // 设置回复者姓名
        if (reply.getReplyUserName() != null && !reply.getReplyUserName().isEmpty()) {
            replyUserName.setText(reply.getReplyUserName());
        } else {
            replyUserName.setText("匿名");
        }
        
        // 设置回复目标姓名
        if (reply.getTargetUserName() != null && !reply.getTargetUserName().isEmpty()) {
            replyTargetName.setText(reply.getTargetUserName());
        } else {
            replyTargetName.setText("匿名");
        }
        
        // 设置回复内容
        String content = reply.getReplyContent();
        // A reply with an image path gets a bracketed image marker appended to its text, e.g.
        // "nice" becomes "nice [图片]".
        if (reply.getImagePath() != null && !reply.getImagePath().isEmpty()) {
            content += " [图片]";
        }
        replyContent.setText(content);
        
        // 设置回复时间
        replyTime.setText(reply.getReplyTime());
        
        return replyView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return discussionList != null ? discussionList.size() : 0;
    }

    /**
     * Replaces the list reference and rebinds every row, with no per-item change animations.
     */
    public void updateData(List<DiscussionItem> newData) {
        this.discussionList = newData;
        notifyDataSetChanged();
    }

    private void showDiscussionOptionsDialog(DiscussionItem discussionItem, int position) {
        // Shows the dialog only for an Activity context, since show takes an Activity; with any
        // other context the tap does nothing.
        if (context instanceof Activity) {
            DiscussionOptionsDialog dialog = new DiscussionOptionsDialog();
            dialog.setOnOptionSelectedListener(new DiscussionOptionsDialog.OnOptionSelectedListener() {
                @Override
                public void onShareSelected() {
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onShareClick(discussionItem, position);
                    }
                }

                @Override
                public void onCopySelected() {
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onCopyClick(discussionItem, position);
                    }
                }

                @Override
                public void onReportSelected() {
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onReportClick(discussionItem, position);
                    }
                }

                @Override
                public void onCancelSelected() {
                    // 用户取消，不需要处理
                }

                @Override
                public void onDismissSelected() {
                    // 对话框关闭，不需要处理
                }
            });
            dialog.show((Activity) context);
        }
    }
    
    /**
     * Looks up each child view once per inflated row, so binding never calls findViewById on the
     * row layout.
     */
    static class AllDiscussionsViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView postTime;
        ImageView moreOptions;
        TextView topicTitle;
        View topicInfo;
        TextView discussionContent;
        TextView likeCount;
        TextView timeLocationText;
        TextView replyButton;
        
        // 回复列表相关
        LinearLayout replyListContainer;
        LinearLayout replyList;
        TextView viewAllReplies;

        public AllDiscussionsViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.user_avatar);
            userName = itemView.findViewById(R.id.user_name);
            postTime = itemView.findViewById(R.id.post_time);
            moreOptions = itemView.findViewById(R.id.more_options);
            topicTitle = itemView.findViewById(R.id.topic_title);
            topicInfo = itemView.findViewById(R.id.topic_info);
            discussionContent = itemView.findViewById(R.id.discussion_content);
            likeCount = itemView.findViewById(R.id.like_count);
            timeLocationText = itemView.findViewById(R.id.time_location_text);
            replyButton = itemView.findViewById(R.id.reply_button);
            
            // 回复列表相关
            replyListContainer = itemView.findViewById(R.id.reply_list_container);
            replyList = itemView.findViewById(R.id.reply_list);
            viewAllReplies = itemView.findViewById(R.id.view_all_replies);
        }
    }
}

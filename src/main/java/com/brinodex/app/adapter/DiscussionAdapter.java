/*
 * Binds a list of discussion posts to RecyclerView rows. Each row shows an avatar, a name, a date,
 * an optional topic, text and a nested image grid that setupImageDisplay builds with a
 * DiscussionImageAdapter. onBindViewHolder fills the row from DiscussionItem fields and formats
 * the post time through formatTimestamp. It also wires row, more-options and like taps to the
 * listeners given through the three setters. Each tap reads its listener field when it fires, so a
 * setter can be called before or after binding. A set of post IDs marks likes in progress, and
 * only isDiscussionLiking and setDiscussionLiking touch it.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.brinodex.app.R;
import com.brinodex.app.activity.ImageViewActivity;
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.util.ImageItemDecoration;
import com.brinodex.app.util.TimeUtils;
import com.brinodex.app.view.DiscussionOptionsDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 帖子适配器
 */
public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder> {
    
    private Context context;
    /**
     * Holds the caller's list reference, not a copy; updateData swaps it, and the null checks in
     * onBindViewHolder and getItemCount let it be null.
     */
    private List<DiscussionItem> discussionList;
    private OnItemClickListener onItemClickListener;
    private OnOptionClickListener onOptionClickListener;
    private OnLikeClickListener onLikeClickListener;
    
    // 防重复点赞：记录正在点赞中的帖子ID
    private Set<String> likingDiscussionIds = new HashSet<>();
    
    /**
     * Receives the post and its adapter position as captured when the row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(DiscussionItem item, int position);
    }
    
    /**
     * Each method matches one choice in DiscussionOptionsDialog; cancel and dismiss are not
     * forwarded to this listener.
     */
    public interface OnOptionClickListener {
        void onReportClick(DiscussionItem item, int position);
        void onCopyClick(DiscussionItem item, int position);
        void onShareClick(DiscussionItem item, int position);
    }
    
    /**
     * isLiked carries item.isLikeFlag() as read at tap time; the adapter neither toggles that flag
     * nor changes the shown count itself.
     */
    public interface OnLikeClickListener {
        void onLikeClick(DiscussionItem item, int position, boolean isLiked);
    }
    
    public DiscussionAdapter(Context context, List<DiscussionItem> discussionList) {
        this.context = context;
        this.discussionList = discussionList;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    
    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.onOptionClickListener = listener;
    }
    
    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.onLikeClickListener = listener;
    }
    
    @NonNull
    @Override
    public DiscussionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.discussion_item, parent, false);
        return new DiscussionViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull DiscussionViewHolder holder, int position) {
        // A null list or an out-of-range position only logs and returns, so a recycled holder
        // keeps showing its previous content.
        if (discussionList == null || position >= discussionList.size()) {
            Log.e("DiscussionAdapter", "onBindViewHolder: discussionList is null or position out of bounds");
            return;
        }
        
        DiscussionItem item = discussionList.get(position);
        
        // Null entries are skipped the same way, with the holder left as it was.
        if (item == null) {
            Log.e("DiscussionAdapter", "onBindViewHolder: item is null at position " + position);
            return;
        }
        
        // Any exception below is logged and swallowed, so a failure midway leaves the row only
        // partly rebound.
        try {
            // 清除可能存在的旧图片
            Glide.with(context).clear(holder.userAvatar);
            
            // 设置用户头像
            if (item.getUserAvatar() != null && !item.getUserAvatar().isEmpty()) {
                // The stored avatar is a path appended to a fixed host prefix; the clear just
                // above cancels any load a recycled holder still has running, so the old avatar
                // cannot land on this row.
                String fullAvatarUrl = "https://mp.app.example" + item.getUserAvatar();
                Glide.with(context)
                        .load(fullAvatarUrl)
                        .placeholder(R.mipmap.no_img)
                        .error(R.mipmap.no_img)
                        .transform(new CircleCrop())
                        .into(holder.userAvatar);
            } else {
                // Without an avatar path the placeholder still goes through Glide, so it gets the
                // same circle crop as real avatars.
                Glide.with(context)
                        .load(R.mipmap.no_img)
                        .transform(new CircleCrop())
                        .into(holder.userAvatar);
            }
            
            // 设置用户名
            if (item.getUserName() != null && !item.getUserName().isEmpty()) {
                holder.userName.setText(item.getUserName());
            } else {
                holder.userName.setText("匿名");
            }
            
            // 设置发帖时间
            if (item.getPostTime() != null) {
                // Only null is tested here; an empty string is handled inside formatTimestamp,
                // which returns "" for it.
                String formattedTime = formatTimestamp(item.getPostTime());
                holder.postTime.setText(formattedTime);
            } else {
                // Text and visibility are always reset in the else branches because holders are
                // reused and would otherwise keep another post's values.
                holder.postTime.setText("");
            }
            
            // 设置topic信息（如果有topicTitle则显示，否则隐藏）
            if (item.getTopicTitle() != null && !item.getTopicTitle().isEmpty()) {
                holder.topicInfo.setVisibility(View.VISIBLE);
                holder.topicTitle.setText(item.getTopicTitle());
            } else {
                holder.topicInfo.setVisibility(View.GONE);
            }
            
            // 设置讨论内容
            if (item.getDiscussionContent() != null && !item.getDiscussionContent().trim().isEmpty()) {
                // Content made only of whitespace counts as empty and hides the view, but
                // non-empty text is shown untrimmed.
                holder.discussionContent.setText(item.getDiscussionContent());
                holder.discussionContent.setVisibility(View.VISIBLE);
            } else {
                // 如果没有文字内容，隐藏文字TextView
                holder.discussionContent.setText("");
                holder.discussionContent.setVisibility(View.GONE);
            }
            
            // 设置图片显示
            setupImageDisplay(holder, item);
            
            // 设置点赞数
            holder.likeCount.setText(String.valueOf(item.getLikeCount()));
            
            // 设置评论数
            holder.replyCount.setText(String.valueOf(item.getReplyCount()));
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                // item and position are captured at bind time, while the listener field is read
                // when the tap happens.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
            });
            
            // 设置更多选项点击事件
            holder.moreOptions.setOnClickListener(v -> {
                showDiscussionOptionsDialog(item, position);
            });
            
            // 设置点赞按钮点击事件（暂时隐藏）
            holder.likeCount.setOnClickListener(v -> {
                if (onLikeClickListener != null) {
                    onLikeClickListener.onLikeClick(item, position, item.isLikeFlag());
                }
            });
            // The click listener is still attached, but the hidden view cannot be tapped.
            holder.likeCount.setVisibility(View.GONE);
            
            // 评论按钮点击不做处理（暂时隐藏）
            holder.replyCount.setOnClickListener(v -> {
            });
            holder.replyCount.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("DiscussionAdapter", "onBindViewHolder: 绑定数据失败", e);
        }
    }
    
    /**
     * 将时间戳格式化为 yyyy-MM-dd 格式
     */
    private String formatTimestamp(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return "";
        }
        
        try {
            // The string must hold epoch digits: 1234567890 is below 10000000000, so it is treated
            // as seconds and becomes 1234567890000 ms, while a 13-digit millisecond value passes
            // unchanged.
            long time = Long.parseLong(timestamp);
            // 如果时间戳是秒级（10位数字），转换为毫秒级
            if (time < 10000000000L) {
                time = time * 1000;
            }
            
            return TimeUtils.formatTimestamp(time, "yyyy-MM-dd");
        } catch (NumberFormatException e) {
            // Non-numeric text, or digits beyond the long range, lands here and is shown exactly
            // as it arrived.
            e.printStackTrace();
            // 如果解析失败，返回原字符串
            return timestamp;
        }
    }
    
    /**
     * 设置图片显示
     */
    private void setupImageDisplay(DiscussionViewHolder holder, DiscussionItem item) {
        try {
            // 判断是否有图片显示
            // 确保：1. item不为null 2. hasImages()返回true 3. imageList不为null且不为空
            boolean hasValidImages = item != null 
                    && item.hasImages() 
                    && item.getImageList() != null 
                    && !item.getImageList().isEmpty();
            
            // hasImages() and a non-empty image list must both hold; failing either hides the
            // grid.
            if (hasValidImages) {
                // 有图片，显示RecyclerView
                holder.imageRecyclerView.setVisibility(View.VISIBLE);
                
                // 创建图片适配器
                DiscussionImageAdapter imageAdapter = new DiscussionImageAdapter(context, item.getImageList());
                // A fresh image adapter is built on every bind, so a recycled holder never keeps
                // the previous post's images.
                holder.imageRecyclerView.setAdapter(imageAdapter);
                
                // 设置GridLayoutManager，根据图片数量决定每行几个
                // 1张图：1列，2张图：2列，其他：3列
                int spanCount;
                int imageCount = item.getImageCount();
                // Columns come from getImageCount(), not the list size: 1 image fills the row, 2
                // share it, and 4 give 3 columns with one image wrapping to a second row; 0 also
                // falls to 3.
                switch (imageCount) {
                    case 1:
                        spanCount = 1; // 1张图占1列
                        break;
                    case 2:
                        spanCount = 2; // 2张图占2列
                        break;
                    default:
                        spanCount = 3; // 其他占3列
                        break;
                }
                
                // A new layout manager is set each bind because posts sharing this holder can need
                // different span counts.
                GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                holder.imageRecyclerView.setLayoutManager(layoutManager);
                
                // 如果还没有ItemDecoration，添加间距装饰
                if (holder.imageRecyclerView.getItemDecorationCount() == 0) {
                    // Without this check every rebind of a reused holder would stack one more
                    // decoration and widen the gaps.
                    holder.imageRecyclerView.addItemDecoration(new ImageItemDecoration(8));
                }
                
                // 设置图片点击事件
                imageAdapter.setOnImageClickListener((image, position) -> {
                    // 跳转到图片预览页面
                    if (context instanceof android.app.Activity) {
                        // Taps open the viewer only when context is an Activity; with any other
                        // context they do nothing.
                        android.content.Intent intent = new android.content.Intent(context, ImageViewActivity.class);
                        // 提取所有图片URL
                        ArrayList<String> imageUrls = new ArrayList<>();
                        // The post's URLs are gathered on each tap, skipping null entries and
                        // empty URLs, and the index reported by the image adapter goes out as
                        // current_position.
                        for (DiscussionItem.ImageItem imgItem : item.getImageList()) {
                            if (imgItem != null && imgItem.getImageUrl() != null && !imgItem.getImageUrl().isEmpty()) {
                                imageUrls.add(imgItem.getImageUrl());
                            }
                        }
                        // If no URL passes the filter, nothing is launched.
                        if (!imageUrls.isEmpty()) {
                            intent.putStringArrayListExtra("image_urls", imageUrls);
                            intent.putExtra("current_position", position);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // 没有图片，隐藏RecyclerView
                holder.imageRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // On failure the grid is hidden rather than left half set up.
            Log.e("DiscussionAdapter", "setupImageDisplay: 设置图片显示失败", e);
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public int getItemCount() {
        return discussionList != null ? discussionList.size() : 0;
    }
    
    /**
     * 更新数据
     */
    public void updateData(List<DiscussionItem> newList) {
        // Stores the given list itself; notifyDataSetChanged rebinds every visible row, and later
        // edits to that list show only after another notify.
        this.discussionList = newList;
        notifyDataSetChanged();
    }
    
    /**
     * 显示讨论内容操作选项弹窗
     */
    private void showDiscussionOptionsDialog(DiscussionItem item, int position) {
        // The dialog needs an Activity to show; with any other context the tap does nothing, and
        // errors while building or showing it are only logged.
        try {
            if (context instanceof android.app.Activity) {
                DiscussionOptionsDialog dialog = new DiscussionOptionsDialog();
                dialog.setOnOptionSelectedListener(new DiscussionOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onReportSelected() {
                        // item and position are the ones captured when the more-options button was
                        // last bound.
                        if (onOptionClickListener != null) {
                            onOptionClickListener.onReportClick(item, position);
                        }
                    }
                    
                    @Override
                    public void onCopySelected() {
                        if (onOptionClickListener != null) {
                            onOptionClickListener.onCopyClick(item, position);
                        }
                    }
                    
                    @Override
                    public void onShareSelected() {
                        if (onOptionClickListener != null) {
                            onOptionClickListener.onShareClick(item, position);
                        }
                    }
                    
                    @Override
                    public void onCancelSelected() {
                        // 取消操作，不需要处理
                    }
                    
                    @Override
                    public void onDismissSelected() {
                        // 关闭弹窗，不需要特殊处理
                    }
                });
                dialog.show((android.app.Activity) context);
            }
        } catch (Exception e) {
            Log.e("DiscussionAdapter", "showDiscussionOptionsDialog: 显示选项弹窗失败", e);
        }
    }
    
    /**
     * 检查帖子是否正在点赞中
     */
    public boolean isDiscussionLiking(String discussionId) {
        // The adapter only keeps these IDs and no binding code reads them, so the duplicate-like
        // guard works only if the like handler checks here first and clears the mark when done.
        return likingDiscussionIds.contains(discussionId);
    }
    
    /**
     * 设置帖子点赞中状态
     */
    public void setDiscussionLiking(String discussionId, boolean isLiking) {
        // Backed by a HashSet: marking the same ID twice keeps one entry, one false call clears
        // it, and a null ID is stored like any other.
        if (isLiking) {
            likingDiscussionIds.add(discussionId);
        } else {
            likingDiscussionIds.remove(discussionId);
        }
    }
    
    /**
     * ViewHolder
     */
    static class DiscussionViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar; // 用户头像
        TextView userName; // 用户名
        TextView postTime; // 发帖时间
        ImageView moreOptions; // 更多选项按钮
        TextView topicTitle; // topic标题
        View topicInfo; // topic信息容器（可以整体隐藏）
        TextView discussionContent; // 讨论内容
        RecyclerView imageRecyclerView; // 图片列表
        TextView likeCount; // 点赞数
        TextView replyCount; // 评论数
        
        /**
         * Views are looked up once per holder, so each bind reuses these references instead of
         * searching the layout again.
         */
        public DiscussionViewHolder(@NonNull View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.user_avatar);
            userName = itemView.findViewById(R.id.user_name);
            postTime = itemView.findViewById(R.id.post_time);
            moreOptions = itemView.findViewById(R.id.more_options);
            topicTitle = itemView.findViewById(R.id.topic_title);
            topicInfo = itemView.findViewById(R.id.topic_info);
            discussionContent = itemView.findViewById(R.id.discussion_content);
            imageRecyclerView = itemView.findViewById(R.id.image_recycler_view);
            likeCount = itemView.findViewById(R.id.like_count);
            replyCount = itemView.findViewById(R.id.reply_count);
        }
    }
}

/*
 * Shows top-level comments in a RecyclerView. Each row is inflated from a layout and filled in by
 * onBindViewHolder, and its replies are built in code as plain views stacked inside the row. Data
 * comes in through setData, setDataWithExpandedState or addData, which replace or extend the
 * comment list and keep two per-position flag lists the same length as it. Clicks, long presses,
 * likes, replies, "load more" and image taps do not change the data here: they are passed to the
 * host's listeners or, for images, to a full-screen viewer activity. The host fills two extra
 * stores, one for which comments have more replies and one for which are waiting on a like
 * request.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.activity.ImageViewActivity;
import com.brinodex.app.bean.CommentResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The comment list, likeStatusList and childCommentsExpanded are parallel. Every setter below
 * rebuilds or extends the two flag lists so that index i of each refers to the same comment, and
 * clearData empties all three together.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference: setData stores the caller's list itself, so a later addData appends to
     * that same caller-owned list. It can be null after setData(null), which onBindViewHolder,
     * getItemCount and findPositionByCommentId each check for.
     */
    private List<CommentResponse.CommentItem> list;
    /**
     * Every setter fills it with one false per comment, and updateLikeStatus overwrites a single
     * slot without a redraw.
     */
    private List<Boolean> likeStatusList; // 记录每个评论的点赞状态
    /**
     * setDataWithExpandedState fills it from its id set, and the other setters fill it with false.
     * expandChildComments, collapseChildComments and toggleChildComments flip one slot each and
     * re-bind that row.
     */
    private List<Boolean> childCommentsExpanded; // 记录每个评论的二级评论是否展开
    private SimpleDateFormat dateFormat; // 日期格式化
    
    // 点击监听器接口
    public interface OnCommentClickListener {
        /**
         * Fires on a tap on a top-level row's item view. The position is the row index captured
         * when that row was last bound.
         */
        void onCommentClick(CommentResponse.CommentItem item, int position);
    }
    
    public interface OnLikeClickListener {
        /**
         * isLiked is the comment's like state before the tap, read from item.isLikeFlag(), so the
         * receiver works out the new state. For a reply's like, item is the reply and position is
         * the position of its top-level row.
         */
        void onLikeClick(CommentResponse.CommentItem item, int position, boolean isLiked);
    }
    
    public interface OnReplyClickListener {
        /**
         * Fires from the reply area of a top-level row and passes that comment and its row
         * position.
         */
        void onReplyClick(CommentResponse.CommentItem item, int position);
    }
    
        public interface OnLoadMoreChildClickListener {
            /**
             * Fires from the "load more" area under a row's replies. That area is visible only
             * while updateChildCommentHasMore has stored true for the comment's id and the comment
             * has at least one loaded reply.
             */
            void onLoadMoreChildClick(CommentResponse.CommentItem item, int position);
        }
        
        // 二级评论回复点击监听器
        public interface OnChildCommentReplyClickListener {
            /**
             * Gets the top-level comment, the reply that was tapped and the top-level row
             * position. It is called only for replies that were built with a parent comment.
             */
            void onChildCommentReplyClick(CommentResponse.CommentItem parentComment, CommentResponse.CommentItem childComment, int position);
        }
    
    /**
     * Each listener can stay null. Every handler checks for null and then does nothing, and a long
     * press then returns false.
     */
    private OnCommentClickListener onCommentClickListener;
    private OnLikeClickListener onLikeClickListener;
    private OnReplyClickListener onReplyClickListener;
    private OnLoadMoreChildClickListener onLoadMoreChildClickListener;
    private OnChildCommentReplyClickListener onChildCommentReplyClickListener;
    
        // 记录每个评论的二级评论是否有更多
        private Map<String, Boolean> childCommentHasMoreMap = new HashMap<>();
    
    // 记录正在点赞的评论ID，防止重复点击
    private Set<String> likingCommentIds = new HashSet<>();
    
    /**
     * The three lists start empty, so getItemCount returns 0 until data is set.
     */
    public CommentAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
        this.likeStatusList = new ArrayList<>();
        this.childCommentsExpanded = new ArrayList<>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
    
    // 设置点击监听器
    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.onCommentClickListener = listener;
    }
    
    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.onLikeClickListener = listener;
    }
    
    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.onReplyClickListener = listener;
    }
    
        public void setOnLoadMoreChildClickListener(OnLoadMoreChildClickListener listener) {
            this.onLoadMoreChildClickListener = listener;
        }
        
        public void setOnChildCommentReplyClickListener(OnChildCommentReplyClickListener listener) {
            this.onChildCommentReplyClickListener = listener;
        }

        // 长按回调接口
        public interface OnCommentLongClickListener {
            /**
             * Gets either a top-level comment, from its row, or a reply, from the reply's own
             * layout. In both cases the position is the top-level row's position.
             */
            void onCommentLongClick(CommentResponse.CommentItem item, int position);
        }

        private OnCommentLongClickListener onCommentLongClickListener;

        // 设置长按事件
        public void setOnCommentLongClickListener(OnCommentLongClickListener listener) {
            this.onCommentLongClickListener = listener;
        }
    
    // 时间格式化辅助方法
    private String formatTimestamp(Long timestamp) {
        // A null value gives an empty string. Values below 10^10 are treated as seconds and
        // multiplied by 1000, and larger values are treated as milliseconds: 1700000000 becomes
        // 1700000000000, while 1700000000000 is passed on unchanged. The output has only month,
        // day, hour and minute, in the default locale and time zone. This version also prints the
        // stack trace of any exception before returning an empty string.
        if (timestamp == null) return "";
        
        try {
            // 判断是毫秒时间戳还是秒时间戳
            // 毫秒时间戳通常是13位数字，秒时间戳通常是10位数字
            long timestampMs = timestamp;
            if (timestamp < 10000000000L) {
                // 如果不超过10位数字，假设是秒时间戳，转换为毫秒
                timestampMs = timestamp * 1000;
            }
            
            Date date = new Date(timestampMs);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * Every row uses the same layout. It is inflated without being attached to the parent because
     * RecyclerView adds it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        return new ViewHolder(view);
    }
    
    /**
     * Holders are recycled, so every view in the row is set on each bind, including empty text,
     * cleared colour filters and hidden containers; otherwise content from an earlier comment
     * would stay visible. A null list or an out-of-range position returns early and leaves the
     * holder unchanged.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (list == null || position >= list.size()) {
            return;
        }
        
        CommentResponse.CommentItem item = list.get(position);
        
        // 设置用户姓名（如果为空则显示"匿名"）
        if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
            holder.commentUserName.setText(item.getUserInfo().getNickName());
        } else {
            // A missing user, a null nickname and an empty nickname all fall back to the same
            // fixed anonymous label.
            holder.commentUserName.setText("匿名");
        }
        
        // 设置IP城市信息
        if (item.getUserInfo() != null && item.getUserInfo().getIpDetail() != null) {
            // The city is cleared when it is absent, so a recycled row does not keep another
            // user's city.
            String city = item.getUserInfo().getIpDetail().getCity();
            Log.d("CommentAdapter", "设置IP城市信息 - 位置: " + position + ", 城市: " + city);
            if (city != null && !city.isEmpty()) {
                holder.commentIpCity.setText(city);
                Log.d("CommentAdapter", "IP城市设置成功: " + city);
            } else {
                holder.commentIpCity.setText("");
                Log.d("CommentAdapter", "IP城市为空，设置为空字符串");
            }
        } else {
            holder.commentIpCity.setText("");
            Log.d("CommentAdapter", "用户信息或IP详情为空，设置为空字符串");
        }
        
        // 设置评论内容
        if (item.getContent() != null) {
            holder.commentContent.setText(item.getContent());
        } else {
            holder.commentContent.setText("");
        }
        
        // 设置评论图片，点击可查看大图
        setupImageDisplay(holder, item);
        
        // 设置评论时间
        String timeText = formatTimestamp(item.getCreateTime());
        holder.commentTime.setText(timeText);
        Log.d("CommentAdapter", "一级评论时间 - 位置: " + position + ", 时间戳: " + item.getCreateTime() + ", 格式化时间: " + timeText);
        
        // 设置点赞数量 - 零数量不显示
        int likeCount = item.getLikeCount();
        // A count of zero or less shows nothing instead of "0".
        if (likeCount > 0) {
            holder.likeCount.setText(String.valueOf(likeCount));
        } else {
            holder.likeCount.setText("");
        }
        
        // 设置点赞图标状态 - 根据数据状态渲染
        {
            // The icon follows the comment's own like flag, not likeStatusList.
            if (item.isLikeFlag()) {
                // 已点赞 - 蓝色图标
                Log.d("CommentAdapter", "评论已点赞 - 位置: " + position + ", ID: " + item.getCommentId() + ", 设置蓝色thumb_up2");
                holder.likeIcon.setImageResource(R.mipmap.thumb_up2);
                // The filter has to be cleared because a recycled holder can still carry the grey
                // tint set below for an unliked comment, which would discolour the liked icon.
                holder.likeIcon.setColorFilter(null); // 清除颜色过滤器
            } else {
                // 未点赞 - 灰色图标
                Log.d("CommentAdapter", "评论未点赞 - 位置: " + position + ", ID: " + item.getCommentId() + ", 设置灰色thumb_up");
                holder.likeIcon.setImageResource(R.mipmap.thumb_up);
                // SRC_IN paints the icon's opaque pixels solid 0xFF333333 and keeps the icon's
                // shape.
                holder.likeIcon.setColorFilter(0xFF333333, android.graphics.PorterDuff.Mode.SRC_IN); // #333333
            }
        }
        
        // 设置头像
        if (item.getUserInfo() != null && item.getUserInfo().getAvatar() != null) {
            Glide.with(mContext)
                    .load(item.getUserInfo().getAvatar())
                    .into(holder.commentUserAvatar);
            loadUserAvatar(holder.commentUserAvatar, item.getUserInfo());
        } else {
            // With no user or no avatar, loadUserAvatar cancels any pending Glide load for this
            // view and shows the default image.
            loadUserAvatar(holder.commentUserAvatar, null);
        }
        
        // 设置点击监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind replaces these listeners, so they always hold the item and position
                // from the most recent bind of this holder.
                if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentClick(item, position);
                }
            }
        });

        // 长按监听器
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onCommentLongClickListener != null) {
                    onCommentLongClickListener.onCommentLongClick(item, position);
                    return true; // 返回true表示消费了事件
                }
                // Returning false leaves the press unhandled when no long-press listener is set.
                return false;
            }
        });
        
        // 设置点赞点击监听器
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLikeClickListener != null) {
                    // 传递当前的点赞状态，而不是目标状态
                    boolean currentLikeStatus = item.isLikeFlag();
                    onLikeClickListener.onLikeClick(item, position, currentLikeStatus);
                }
            }
        });
        
        // 设置回复点击监听器
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onReplyClick(item, position);
                }
            }
        });
        
        // 处理二级评论 - 直接显示在评论下方
        if (item.getChildComments() != null && !item.getChildComments().isEmpty()) {
            // Replies are shown whenever the list is non-empty, and they are rebuilt from scratch
            // on every bind.
            holder.childCommentsContainer.setVisibility(View.VISIBLE);
            // 显示所有二级评论，每个二级评论都包含二级评论内部点赞
            displayChildComments(holder.childCommentsContainer, item.getChildComments(), item, position);
            
            // "展开更多回复" shows while the server has further replies for this comment
            holder.loadMoreChildComments.setVisibility(Boolean.TRUE.equals(childCommentHasMoreMap.get(item.getCommentId())) ? View.VISIBLE : View.GONE);
            // The visibility check above uses Boolean.TRUE.equals, so an id that was never given
            // to updateChildCommentHasMore (a null lookup) hides the button instead of throwing.
            holder.loadMoreChildComments.setOnClickListener(v -> {
                if (onLoadMoreChildClickListener != null) onLoadMoreChildClickListener.onLoadMoreChildClick(item, position);
            });
            
            // 重新布局
            holder.itemView.requestLayout();
        } else {
            // Both views are hidden here, so "load more" never shows for a comment with no loaded
            // replies, whatever the map holds.
            holder.childCommentsContainer.setVisibility(View.GONE);
            holder.loadMoreChildComments.setVisibility(View.GONE);
        }
    }
    
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list != null ? list.size() : 0;
        }
    
        // ViewHolder类
        public static class ViewHolder extends RecyclerView.ViewHolder {
        // 主评论相关
        ImageView commentUserAvatar;
        TextView commentUserName;
        TextView commentContent;
        TextView commentTime;
        TextView commentIpCity; // IP城市显示
        LinearLayout likeLayout;
        ImageView likeIcon;
        TextView likeCount;
        LinearLayout replyLayout;
        LinearLayout childCommentsContainer; // 二级评论容器
        LinearLayout loadMoreChildComments; // 加载更多二级评论
        TextView loadMoreChildText; // 加载更多文本
        RecyclerView commentImageRecyclerView; // 统一的圖片顯示容器
        
        /**
         * Looks up each child view once per inflated row, and binds then reuse these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            commentUserAvatar = itemView.findViewById(R.id.comment_user_avatar);
            commentUserName = itemView.findViewById(R.id.comment_user_name);
            commentContent = itemView.findViewById(R.id.comment_content);
            commentTime = itemView.findViewById(R.id.comment_time);
            commentIpCity = itemView.findViewById(R.id.comment_ip_city);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeIcon = itemView.findViewById(R.id.like_icon);
            likeCount = itemView.findViewById(R.id.like_count);
            replyLayout = itemView.findViewById(R.id.reply_layout);
            childCommentsContainer = itemView.findViewById(R.id.child_comments_container);
            loadMoreChildComments = itemView.findViewById(R.id.load_more_child_comments);
            loadMoreChildText = itemView.findViewById(R.id.load_more_child_text);
            commentImageRecyclerView = itemView.findViewById(R.id.comment_image_recycler_view);
        }
    }
    
    /**
     * 设置图片显示
     */
    private void setupImageDisplay(ViewHolder holder, CommentResponse.CommentItem item) {
        // Each bind gives the image grid a new adapter and layout manager. It gets 1 column for
        // one image, 2 for two and 3 otherwise; five images, for example, fill a 3-column grid as
        // a row of 3 and a row of 2.
        if (item.hasImages()) {
            holder.commentImageRecyclerView.setVisibility(View.VISIBLE);
            
            // 使用UniversalImageAdapter处理图片
            UniversalImageAdapter imageAdapter = new UniversalImageAdapter(mContext, item.getImageList());
            holder.commentImageRecyclerView.setAdapter(imageAdapter);
            
            // 根据图片数量设置布局
            int imageCount = item.getImageCount();
            if (imageCount == 1) {
                holder.commentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 1));
            } else if (imageCount == 2) {
                holder.commentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 2));
            } else {
                holder.commentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 3));
            }
            
            // 设置图片点击监听器
            imageAdapter.setOnImageClickListener((image, position) -> {
                // 启动图片查看Activity
                if (mContext instanceof android.app.Activity) {
                    // The viewer starts only when the context is an Activity; with any other
                    // context the tap does nothing.
                    Intent intent = new Intent(mContext, ImageViewActivity.class);
                    
                    // 将所有图片URL传递过去
                    ArrayList<String> imageUrls = new ArrayList<>();
                    int current = 0;
                    // Images with a null or empty URL are skipped, and the tapped image's index
                    // counts only the URLs that are kept. For images A, a blank one, then C,
                    // tapping C sends [A, C] with current_position 1. The match uses object
                    // identity, and current stays 0 if the tapped image is not found.
                    for (CommentResponse.ImageItem imageItem : item.getImageList()) {
                        if (imageItem.getImageUrl() != null && !imageItem.getImageUrl().isEmpty()) {
                            if (imageItem == image) {
                                current = imageUrls.size();
                            }
                            imageUrls.add(imageItem.getImageUrl());
                        }
                    }
                    
                    // The viewer reads the URL list and the start index under these two extra
                    // keys.
                    intent.putStringArrayListExtra("image_urls", imageUrls);
                    intent.putExtra("current_position", current);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // The grid is hidden when there are no images, so a recycled row's earlier grid does
            // not show.
            holder.commentImageRecyclerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stores the new list reference, rebuilds both flag lists with one false per comment and
     * redraws every row. Any earlier expansion state is dropped.
     */
    public void setData(List<CommentResponse.CommentItem> data) {
        if (data == null) {
            this.list = null;
        } else {
            this.list = data;
        }
        
        // 重置点赞状态列表
        likeStatusList.clear();
        childCommentsExpanded.clear();
        if (this.list != null) {
            for (int i = 0; i < this.list.size(); i++) {
                likeStatusList.add(false);
                childCommentsExpanded.add(false);
            }
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Works like setData, but a comment's expanded flag is true when its id is in
     * expandedCommentIds, so a refresh can keep which rows were open. A null set leaves every flag
     * false. For example, the set {"b"} over comments a, b, c gives flags false, true, false.
     */
    public void setDataWithExpandedState(List<CommentResponse.CommentItem> data, Set<String> expandedCommentIds) {
        if (data == null) {
            this.list = null;
        } else {
            this.list = data;
        }
        
        // 重置点赞状态列表
        likeStatusList.clear();
        childCommentsExpanded.clear();
        if (this.list != null) {
            for (int i = 0; i < this.list.size(); i++) {
                likeStatusList.add(false);
                CommentResponse.CommentItem item = this.list.get(i);
                boolean isExpanded = expandedCommentIds != null && expandedCommentIds.contains(item.getCommentId());
                childCommentsExpanded.add(isExpanded);
                Log.d("CommentAdapter", "设置展开状态 - 位置: " + i + ", 评论ID: " + item.getCommentId() + ", 是否展开: " + isExpanded);
            }
        }
        
        Log.d("CommentAdapter", "setDataWithExpandedState 完成，展开的评论数量: " + (expandedCommentIds != null ? expandedCommentIds.size() : 0));
        notifyDataSetChanged();
    }
    
    /**
     * Appends a page of comments. A null list is first replaced by a new empty one, and one false
     * flag per list is added for each new comment, so the parallel lists stay aligned. A null
     * argument adds nothing but still redraws every row.
     */
    public void addData(List<CommentResponse.CommentItem> data) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        
        // 为新数据添加点赞状态
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                likeStatusList.add(false);
                childCommentsExpanded.add(false);
            }
        }
        
        if (data != null) {
            this.list.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    /**
     * 更新点赞状态
     */
    public void updateLikeStatus(int position, boolean isLiked) {
        // Positions outside the flag list are ignored, and no redraw follows.
        if (position >= 0 && position < likeStatusList.size()) {
            likeStatusList.set(position, isLiked);
        }
    }
    
    /**
     * 展开二级评论
     */
    public void expandChildComments(int position) {
        // Positions outside the flag list are ignored, and only the changed row is re-bound.
        if (position >= 0 && position < childCommentsExpanded.size()) {
            childCommentsExpanded.set(position, true);
            Log.d("CommentAdapter", "展开子评论 - 位置: " + position);
            notifyItemChanged(position); // 只更新这一个item
        }
    }
    
    /**
     * 收起二级评论
     */
    public void collapseChildComments(int position) {
        // Uses the same bounds check and single-row re-bind as expandChildComments.
        if (position >= 0 && position < childCommentsExpanded.size()) {
            childCommentsExpanded.set(position, false);
            Log.d("CommentAdapter", "收起子评论 - 位置: " + position);
            notifyItemChanged(position); // 只更新这一个item
        }
    }
    
    /**
     * 切换二级评论展开状态
     */
    public void toggleChildComments(int position) {
        // Flips the stored flag and re-binds that one row. Out-of-range positions do nothing.
        if (position >= 0 && position < childCommentsExpanded.size()) {
            boolean currentState = childCommentsExpanded.get(position);
            childCommentsExpanded.set(position, !currentState);
            notifyItemChanged(position);
        }
    }
    
    /**
     * 显示所有二级评论（默认展开，每个二级评论都包含二级评论内部点赞）
     */
    private void displayChildComments(LinearLayout container, List<CommentResponse.CommentItem> childComments) {
        // Old views are removed first so a recycled container does not pile up replies from
        // earlier comments. Replies built here have no parent and a position of -1, so their reply
        // button never calls its listener.
        container.removeAllViews();
        
        for (int i = 0; i < childComments.size(); i++) {
            CommentResponse.CommentItem childComment = childComments.get(i);
            View childCommentView = createChildCommentView(childComment);
            container.addView(childCommentView);
        }
    }
    
    /**
     * 显示所有二级评论（默认展开，每个二级评论都包含二级评论内部点赞）- 带主评论参数
     */
    private void displayChildComments(LinearLayout container, List<CommentResponse.CommentItem> childComments, 
                                     CommentResponse.CommentItem parentComment, int parentPosition) {
        // Builds one view per reply in list order and passes the top-level comment and its
        // position, so each reply's buttons can report them.
        container.removeAllViews();
        
        for (int i = 0; i < childComments.size(); i++) {
            CommentResponse.CommentItem childComment = childComments.get(i);
            View childCommentView = createChildCommentView(childComment, parentComment, parentPosition);
            container.addView(childCommentView);
        }
    }
    
    
    /**
     * 创建二级评论视图
     */
    private View createChildCommentView(CommentResponse.CommentItem childComment) {
        // Passes no parent comment and a position of -1.
        return createChildCommentView(childComment, null, -1);
    }
    
    /**
     * 创建二级评论视图
     */
    private View createChildCommentView(CommentResponse.CommentItem childComment, 
                                       CommentResponse.CommentItem parentComment, int parentPosition) {
        // Builds one reply in code as a vertical layout. It holds a header row with the avatar and
        // name, plus an arrow and a second name when parentId is set and is not "0". Below that
        // come the text, an image grid if there are images, and a bottom row with time, city,
        // reply and like. Values passed straight to setPadding or setMargins are raw pixels;
        // values multiplied by density or passed through applyDimension are dp.
        LinearLayout childCommentLayout = new LinearLayout(mContext);
        childCommentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        childCommentLayout.setOrientation(LinearLayout.VERTICAL);
        childCommentLayout.setPadding(0, 8, 16, 8); // 右边距16，上下间距8
        childCommentLayout.setBackgroundColor(0x00000000);
        
        // 用户信息行
        LinearLayout userInfoLayout = new LinearLayout(mContext);
        userInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        userInfoLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        
        // 二级评论头像
        ImageView avatarImageView = new ImageView(mContext);
        // A 32dp square: at density 1.5 it is 48 px with a 15 px right margin, and the int casts
        // drop any fraction.
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
                (int) (32 * mContext.getResources().getDisplayMetrics().density),
                (int) (32 * mContext.getResources().getDisplayMetrics().density));
        avatarParams.setMargins((int) (0 * mContext.getResources().getDisplayMetrics().density), 0, (int) (10 * mContext.getResources().getDisplayMetrics().density), 0);
        avatarImageView.setLayoutParams(avatarParams);
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImageView.setBackgroundResource(R.drawable.avatar_border);
        // One dp of padding on each side keeps the image inside the avatar_border background, so
        // the border stays visible around it.
        avatarImageView.setPadding((int) (1 * mContext.getResources().getDisplayMetrics().density), (int) (1 * mContext.getResources().getDisplayMetrics().density), (int) (1 * mContext.getResources().getDisplayMetrics().density), (int) (1 * mContext.getResources().getDisplayMetrics().density));
        
        // 加载二级评论头像
        if (childComment.getUserInfo() != null && childComment.getUserInfo().getAvatar() != null) {
            // A reply with no user or a null avatar gets the default image directly. An empty
            // avatar string still reaches loadUserAvatar, which falls back to the same image.
            loadUserAvatar(avatarImageView, childComment.getUserInfo());
        } else {
            avatarImageView.setImageResource(R.mipmap.no_img);
        }
        
        // 用户名
        TextView nameTextView = new TextView(mContext);
        nameTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Uses the same anonymous fallback as the top-level name, for a missing user, a null
        // nickname or an empty nickname.
        nameTextView.setText(childComment.getUserInfo() != null && childComment.getUserInfo().getNickName() != null && !childComment.getUserInfo().getNickName().isEmpty() ? childComment.getUserInfo().getNickName() : "匿名");
        nameTextView.setTextColor(0xFF333333); // 灰黑色
        nameTextView.setTextSize(14);
        
        // 根据parent_id判断显示格式
        if (childComment.getParentId() != null && !childComment.getParentId().equals("0")) {
            // 当parent_id不等于0时，需要在用户名后显示箭头和被@的用户名
            
            // 箭头符号
            TextView arrowTextView = new TextView(mContext);
            // For a reply whose parentId is neither null nor "0", an arrow and a second name
            // follow the author's name.
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.setMargins((int) (8 * mContext.getResources().getDisplayMetrics().density), 0, (int) (8 * mContext.getResources().getDisplayMetrics().density), 0);
            arrowTextView.setLayoutParams(arrowParams);
            arrowTextView.setText("▶");
            arrowTextView.setTextColor(0xFF333333); // 灰黑色
            arrowTextView.setTextSize(8); // 调小箭头尺寸
            
            // 被@的用户名
            TextView repliedToNameTextView = new TextView(mContext);
            repliedToNameTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // 显示被@的用户名（需要从主评论中获取用户信息）
            String repliedToName = "匿名"; // 默认值
            // The second name always comes from the top-level comment passed in. It falls back to
            // the anonymous label when that comment is null or has no nickname.
            if (parentComment != null && parentComment.getUserInfo() != null && 
                parentComment.getUserInfo().getNickName() != null && 
                !parentComment.getUserInfo().getNickName().isEmpty()) {
                repliedToName = parentComment.getUserInfo().getNickName();
            }
            repliedToNameTextView.setText(repliedToName);
            repliedToNameTextView.setTextColor(0xFF333333); // 灰黑色
            repliedToNameTextView.setTextSize(14);
            
            // 添加所有元素
            userInfoLayout.addView(avatarImageView);
            userInfoLayout.addView(nameTextView);
            userInfoLayout.addView(arrowTextView);
            userInfoLayout.addView(repliedToNameTextView);
        } else {
            // 当parent_id等于0时，只显示评论者用户名
            userInfoLayout.addView(avatarImageView);
            userInfoLayout.addView(nameTextView);
        }
        
        // 二级评论内容
        TextView contentTextView = new TextView(mContext);
        contentTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentTextView.setText(childComment.getContent());
        contentTextView.setTextColor(0xFF333333); // 灰黑色
        contentTextView.setTextSize(14);
        // The 45dp start padding moves the text right, past the avatar column (32dp plus its 10dp
        // margin). The 2dp bottom padding separates it from the row below.
        contentTextView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, contentTextView.getResources().getDisplayMetrics()), 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, contentTextView.getResources().getDisplayMetrics()));
        
        // 二级评论图片容器
        RecyclerView childCommentImageRecyclerView = null;
        // The grid is created only for replies that have images, and it is added to the layout
        // further down only if it exists.
        if (childComment.hasImages()) {
            childCommentImageRecyclerView = new RecyclerView(mContext);
            childCommentImageRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // This padding is in raw pixels, not dp.
            childCommentImageRecyclerView.setPadding(0, 4, 0, 4);
            
            // 使用UniversalImageAdapter处理图片
            UniversalImageAdapter imageAdapter = new UniversalImageAdapter(mContext, childComment.getImageList());
            childCommentImageRecyclerView.setAdapter(imageAdapter);
            
            // 根据图片数量设置布局管理器
            int imageCount = childComment.getImageCount();
            // Uses the same column rule as the top-level grid: 1 column for one image, 2 for two,
            // otherwise 3.
            if (imageCount == 1) {
                childCommentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 1));
            } else if (imageCount == 2) {
                childCommentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 2));
            } else {
                childCommentImageRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(mContext, 3));
            }
            
            // 设置图片点击监听器
            imageAdapter.setOnImageClickListener((image, position) -> {
                // 启动图片查看Activity
                if (mContext instanceof android.app.Activity) {
                    // Uses the same Activity check, URL filtering and index rule as
                    // setupImageDisplay, but over this reply's images.
                    Intent intent = new Intent(mContext, ImageViewActivity.class);
                    
                    // 将所有图片URL传递过去
                    ArrayList<String> imageUrls = new ArrayList<>();
                    int current = 0;
                    for (CommentResponse.ImageItem imageItem : childComment.getImageList()) {
                        if (imageItem.getImageUrl() != null && !imageItem.getImageUrl().isEmpty()) {
                            if (imageItem == image) {
                                current = imageUrls.size();
                            }
                            imageUrls.add(imageItem.getImageUrl());
                        }
                    }
                    
                    intent.putStringArrayListExtra("image_urls", imageUrls);
                    intent.putExtra("current_position", current);
                    mContext.startActivity(intent);
                }
            });
        }
        
        // 底部操作行
        LinearLayout bottomActionLayout = new LinearLayout(mContext);
        bottomActionLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bottomActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomActionLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // The bottom row gets the same 45dp indent as the reply text, plus 2dp above it.
        bottomActionLayout.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, bottomActionLayout.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, bottomActionLayout.getResources().getDisplayMetrics()), 0, 0);
        
        // 时间
        TextView timeTextView = new TextView(mContext);
        timeTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Java chooses the formatTimestamp overload from the declared type of getCreateTime(): the
        // Long version for a boxed value, the long version for a primitive.
        timeTextView.setText(formatTimestamp(childComment.getCreateTime()));
        timeTextView.setTextColor(0xFF666666); // 灰色
        timeTextView.setTextSize(14);
        Log.d("CommentAdapter", "二级评论时间 - 评论ID: " + childComment.getCommentId() + ", 时间戳: " + childComment.getCreateTime() + ", 格式化时间: " + formatTimestamp(childComment.getCreateTime()));
        
        // IP城市信息
        TextView ipCityTextView = new TextView(mContext);
        ipCityTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The city text is set empty when the user, the IP detail or the city is missing or empty.
        if (childComment.getUserInfo() != null && childComment.getUserInfo().getIpDetail() != null) {
            String ipCity = childComment.getUserInfo().getIpDetail().getCity();
            Log.d("CommentAdapter", "设置子评论IP城市信息 - 评论ID: " + childComment.getCommentId() + ", 城市: " + ipCity);
            if (ipCity != null && !ipCity.isEmpty()) {
                ipCityTextView.setText(ipCity);
                Log.d("CommentAdapter", "子评论IP城市设置成功: " + ipCity);
            } else {
                ipCityTextView.setText("");
                Log.d("CommentAdapter", "子评论IP城市为空，设置为空字符串");
            }
        } else {
            ipCityTextView.setText("");
            Log.d("CommentAdapter", "子评论用户信息或IP详情为空，设置为空字符串");
        }
        ipCityTextView.setTextColor(0xFF666666); // 灰色
        ipCityTextView.setTextSize(14);
        // The 5dp start padding separates the city from the time before it.
        ipCityTextView.setPadding((int) (5 * mContext.getResources().getDisplayMetrics().density), 0, 0, 0);
        
        // 二级评论点赞 - 创建专用的点赞布局
        LinearLayout childLikeLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams childLikeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The -4 pixel top margin moves the like group up a little relative to the rest of the
        // row.
        childLikeLayoutParams.setMargins(0, -4, 0, 0); // 向上微调
        childLikeLayout.setLayoutParams(childLikeLayoutParams);
        childLikeLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLikeLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        childLikeLayout.setPadding(16, 0, 0, 0); // 增加左边距
        
        // 点赞图标 - 24dp大小
        ImageView childLikeIcon = new ImageView(mContext);
        // The icon is 24dp square, converted to pixels with the display density.
        int iconSize = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        childLikeIcon.setLayoutParams(iconParams);
        
        // 设置点赞状态
        if (childComment.isLikeFlag()) {
            childLikeIcon.setImageResource(R.mipmap.thumb_up2);
            childLikeIcon.setColorFilter(null); // 清除颜色过滤器
        } else {
            childLikeIcon.setImageResource(R.mipmap.thumb_up);
            childLikeIcon.setColorFilter(0xFF333333, android.graphics.PorterDuff.Mode.SRC_IN); // #333333
        }
        
        // 点赞数量
        TextView childLikeCount = new TextView(mContext);
        childLikeCount.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        int childLikeCountValue = childComment.getLikeCount();
        // As in the top-level row, a count of zero or less shows nothing.
        if (childLikeCountValue > 0) {
            childLikeCount.setText(String.valueOf(childLikeCountValue));
        } else {
            childLikeCount.setText("");
        }
        childLikeCount.setTextColor(0xFF333333); // 统一颜色为#333333
        childLikeCount.setTextSize(14);
        childLikeCount.setPadding(8, 0, 0, 0); // 左边距8
        
        // 添加点赞组件到专用布局
        childLikeLayout.addView(childLikeIcon);
        childLikeLayout.addView(childLikeCount);
        
        // 添加点赞点击监听器整个布局可点击
        childLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLikeClickListener != null) {
                    // Reports the reply itself with its top-level row position and the reply's
                    // like state before the tap. Only the item tells the receiver which reply was
                    // tapped.
                    onLikeClickListener.onLikeClick(childComment, parentPosition, childComment.isLikeFlag());
                }
            }
        });
        
        // 回复组件
        LinearLayout replyLayout = new LinearLayout(mContext);
        replyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        replyLayout.setOrientation(LinearLayout.HORIZONTAL);
        replyLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        replyLayout.setPadding(16, 0, 0, 0); // 添加左侧间距
        
        TextView replyText = new TextView(mContext);
        replyText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        replyText.setText("回复");
        replyText.setTextColor(0xFF333333); // 统一颜色为#333333
        replyText.setTextSize(14);
        
        replyLayout.addView(replyText);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a parent, so replies built through the single-argument path never call
                // this listener.
                if (onChildCommentReplyClickListener != null && parentComment != null) {
                    onChildCommentReplyClickListener.onChildCommentReplyClick(parentComment, childComment, parentPosition);
                }
            }
        });
        
        // 在回复按钮后添加一个占位符，将点赞推到最右边
        View spacer = new View(mContext);
        // A width of zero with weight 1 makes the spacer take all the width left over in the row,
        // which pushes the like group to the far end.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        spacerParams.weight = 1; // 占用剩余空间
        spacer.setLayoutParams(spacerParams);
        
        // 添加组件到底部行
        bottomActionLayout.addView(timeTextView);
        bottomActionLayout.addView(ipCityTextView); // 添加IP城市
        bottomActionLayout.addView(replyLayout); // 回复在前面
        bottomActionLayout.addView(spacer); // 占位符将点赞推到最右边
        bottomActionLayout.addView(childLikeLayout); // 点赞在最右边
        
        // 添加所有组件到二级评论布局
        childCommentLayout.addView(userInfoLayout);
        childCommentLayout.addView(contentTextView);
        
        // 添加图片容器（如果有图片）
        if (childCommentImageRecyclerView != null) {
            childCommentLayout.addView(childCommentImageRecyclerView);
        }
        
        childCommentLayout.addView(bottomActionLayout);
        
        // 添加长按监听器给二级评论布局
        childCommentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on a reply reports the reply with its top-level row position.
                // Without a listener the method returns false, so the press is left unhandled.
                if (onCommentLongClickListener != null) {
                    onCommentLongClickListener.onCommentLongClick(childComment, parentPosition);
                    return true; // 返回true表示消费了事件
                }
                return false;
            }
        });
        
        return childCommentLayout;
    }
    /**
     * 格式化时间戳
     */
    private String formatTimestamp(long timestamp) {
        // The primitive version of the Long overload. Zero, rather than null, gives an empty
        // string; the same 10^10 cut-off separates seconds from milliseconds; and exceptions are
        // swallowed without printing a trace.
        if (timestamp == 0) {
            return "";
        }
        
        try {
            // 判断是毫秒时间戳还是秒时间戳
            // 毫秒时间戳通常是13位数字，秒时间戳通常是10位数字
            long timestampMs = timestamp;
            if (timestamp < 10000000000L) {
                // 如果不超过10位数字，假设是秒时间戳，转换为毫秒
                timestampMs = timestamp * 1000;
            }
            
            Date date = new Date(timestampMs);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }
    
    
    /**
     * 清空评论列表
     */
    public void clearData() {
        // The comment list and its like and expanded states are emptied, only when the list
        // exists. If setData() was given a caller's list, that list is emptied too.
        if (list != null) {
            list.clear();
            likeStatusList.clear();
            childCommentsExpanded.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * 获取当前评论列表
     */
    public List<CommentResponse.CommentItem> getCommentList() {
        // Returns the live list itself, which can be null. Changes the caller makes to it are not
        // reflected in the flag lists, and they are not redrawn until a notify call.
        return list;
    }
    
    /**
     * 根据commentId查找评论位置
     */
    public int findPositionByCommentId(String commentId) {
        // Scans the list in order and returns the first index whose stored id equals commentId. It
        // returns -1 when the list is null or has no match; equals is called on each stored id, so
        // a null commentId just never matches.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCommentId().equals(commentId)) {
                    return i;
                }
            }
        }
        return -1; // 未找到
    }
    
    
    /**
     * 更新二级评论是否有更多状态
     */
    public void updateChildCommentHasMore(String parentCommentId, boolean hasMore) {
        // Keyed by top-level comment id. A later call for the same id overwrites the earlier
        // value, entries survive setData and clearData, and the value takes effect only on the
        // next bind of that row.
        childCommentHasMoreMap.put(parentCommentId, hasMore);
    }
    
    /**
     * 加载用户头像
     */
    private void loadUserAvatar(ImageView imageView, CommentResponse.UserInfo userInfo) {
        // Any avatar path that does not start with "http" (which also covers "https") gets a fixed
        // host base added in front, so "/a/b.png" becomes that base followed by "/a/b.png". Glide
        // shows the default image while loading and on failure, and crops the picture to a circle.
        if (userInfo != null && userInfo.getAvatar() != null && !userInfo.getAvatar().isEmpty()) {
            String avatarUrl = userInfo.getAvatar();
            
            // 确保URL完整
            if (!avatarUrl.startsWith("http")) {
                avatarUrl = "https://media.example" + avatarUrl;
            }
            
            Glide.with(mContext)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .into(imageView);
        } else {
            // Clearing first cancels any earlier Glide request for this recycled view, which could
            // otherwise finish later and replace the default image with another user's avatar.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.mipmap.no_img);
        }
    }
    
    /**
     * 检查评论是否正在点赞
     */
    public boolean isCommentLiking(String commentId) {
        // Returns true while setCommentLiking has marked this id and has not yet unmarked it.
        return likingCommentIds.contains(commentId);
    }
    
    /**
     * 设置评论点赞状态
     */
    public void setCommentLiking(String commentId, boolean isLiking) {
        // Because this is a set, marking an id twice keeps a single entry, and unmarking an id
        // that is not there does nothing.
        if (isLiking) {
            likingCommentIds.add(commentId);
        } else {
            likingCommentIds.remove(commentId);
        }
    }
}

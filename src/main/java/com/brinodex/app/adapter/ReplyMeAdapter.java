/*
 * Binds a list of reply entries to RecyclerView rows, each showing a user name, reply text, reply
 * time and a circular avatar. The adapter keeps the caller's list reference instead of copying it.
 * updateData swaps the whole list and redraws every row, while addData appends to that same list
 * and reports only the inserted range. ReplyMeItem is the read-only row model, and ViewHolder
 * looks up the four child views once for each inflated row.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeAdapter extends RecyclerView.Adapter<ReplyMeAdapter.ViewHolder> {
    
    /**
     * Shared with the caller, since addData mutates it in place, so it must support addAll. It may
     * be null, which getItemCount treats as an empty list.
     */
    private List<ReplyMeItem> replyMeList;
    /**
     * Used for the Glide requests in loadAvatar, not the row's own context.
     */
    private Context mContext;
    
    public ReplyMeAdapter(Context context, List<ReplyMeItem> replyMeList) {
        this.replyMeList = replyMeList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reply_me_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReplyMeItem item = replyMeList.get(position);
        
        // 设置用户名
        if (item.getUserName() != null && !item.getUserName().isEmpty()) {
            holder.userName.setText(item.getUserName());
        } else {
            holder.userName.setText("匿名");
        }
        
        // 设置回复内容
        holder.replyContent.setText(item.getReplyContent());
        
        // 设置回复时间
        holder.replyTime.setText(item.getReplyTime());
        
        // 加载用户头像
        loadAvatar(holder.userAvatar, item.getUserAvatar());
    }
    
    /**
     * 加载头像
     */
    private void loadAvatar(ImageView imageView, String avatarUrl) {
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            // 检查URL是否为完整URL，如果不是则添加基础URL
            String fullAvatarUrl = avatarUrl;
            // Relative paths get the fixed media host prefixed, so "/avatar/1.jpg" becomes the
            // host followed by "/avatar/1.jpg". Anything starting with "http", including "https",
            // is used as it is.
            if (!avatarUrl.startsWith("http")) {
                fullAvatarUrl = "https://media.example" + avatarUrl;
            }
            
            // Calling into on a recycled ImageView makes Glide cancel the load started by that
            // view's earlier binding.
            Glide.with(mContext)
                    .load(fullAvatarUrl)
                    .circleCrop() // 圆形裁剪
                    .into(imageView);
        } else {
            // 加载默认头像
            Glide.with(mContext).clear(imageView);
            // The clear call above cancels any pending load for this recycled view first, so a
            // late avatar from an earlier binding cannot overwrite the default image.
            imageView.setImageResource(R.mipmap.no_img);
        }
    }

    @Override
    public int getItemCount() {
        return replyMeList != null ? replyMeList.size() : 0;
    }
    
    /**
     * 更新数据（替换所有数据）
     */
    public void updateData(List<ReplyMeItem> newData) {
        // Replaces the reference, not the contents, so a later addData appends to newData itself.
        this.replyMeList = newData;
        notifyDataSetChanged();
    }
    
    /**
     * 添加数据（追加到现有数据）
     */
    public void addData(List<ReplyMeItem> newData) {
        // A null list, from the constructor or from updateData, becomes an empty ArrayList so the
        // append can go ahead.
        if (this.replyMeList == null) {
            this.replyMeList = new ArrayList<>();
        }
        // Read before addAll so the notification starts at the first new row. With 10 existing
        // rows and 5 new ones, positions 10 through 14 are reported as inserted.
        int startPosition = this.replyMeList.size();
        this.replyMeList.addAll(newData);
        notifyItemRangeInserted(startPosition, newData.size());
    }
    
    /**
     * 回复我的数据项类，用于存储回复相关信息
     */
    public static class ReplyMeItem {
        private String userName;
        private String userAvatar;
        private String replyContent;
        private String replyTime;
        /**
         * Set only by the six-argument constructor. The four-argument one leaves this field and
         * discussionContent null, and onBindViewHolder displays neither.
         */
        private String commentContent;
        private String discussionContent;

        public ReplyMeItem(String userName, String userAvatar, String replyContent, String replyTime) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.replyContent = replyContent;
            this.replyTime = replyTime;
        }
        
        public ReplyMeItem(String userName, String userAvatar, String replyContent, String replyTime, 
                          String commentContent, String discussionContent) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.replyContent = replyContent;
            this.replyTime = replyTime;
            this.commentContent = commentContent;
            this.discussionContent = discussionContent;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getReplyTime() {
            return replyTime;
        }
        
        public String getCommentContent() {
            return commentContent;
        }
        
        public String getDiscussionContent() {
            return discussionContent;
        }
    }
    
    /**
     * Finds each child view once when a row is inflated, so binding only has to set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView replyContent;
        TextView replyTime;

        public ViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.user_avatar);
            userName = itemView.findViewById(R.id.user_name);
            replyContent = itemView.findViewById(R.id.reply_content);
            replyTime = itemView.findViewById(R.id.reply_time);
        }
    }
}

/*
 * Shows a full list of ReplyItem rows and reports taps on a row to an optional listener. It uses
 * the same reply_item layout that AllDiscussionsAdapter inflates for its inline previews. Binding
 * sets the names, content and time on every call, with fallbacks for missing names, so recycled
 * rows keep no stale text.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.ReplyItem;

import java.util.List;

public class AllRepliesAdapter extends RecyclerView.Adapter<AllRepliesAdapter.AllRepliesViewHolder> {

    private Context context;
    /**
     * Stored as given. A null list yields zero rows, but every bound position must exist in the
     * list.
     */
    private List<ReplyItem> replyList;
    private OnReplyClickListener onReplyClickListener;

    public interface OnReplyClickListener {
        void onReplyClick(ReplyItem replyItem, int position);
    }

    public AllRepliesAdapter(Context context, List<ReplyItem> replyList) {
        this.context = context;
        this.replyList = replyList;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.onReplyClickListener = listener;
    }

    @Override
    public AllRepliesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attaches to parent only for layout params; RecyclerView adds the view to the list
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.reply_item, parent, false);
        return new AllRepliesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllRepliesViewHolder holder, int position) {
        ReplyItem replyItem = replyList.get(position);
        
        // 绑定回复者头像
        if (replyItem.getReplyUserAvatar() != null && !replyItem.getReplyUserAvatar().isEmpty()) {
        } else {
        }
        
        // 绑定回复者姓名
        if (replyItem.getReplyUserName() != null && !replyItem.getReplyUserName().isEmpty()) {
            holder.replyUserName.setText(replyItem.getReplyUserName());
        } else {
            // Null and empty reply names fall back to the fixed anonymous label; target names
            // below follow the same rule.
            holder.replyUserName.setText("匿名");
        }
        
        // 绑定回复目标姓名
        if (replyItem.getTargetUserName() != null && !replyItem.getTargetUserName().isEmpty()) {
            holder.replyTargetName.setText(replyItem.getTargetUserName());
        } else {
            holder.replyTargetName.setText("匿名");
        }
        
        // 绑定回复内容
        String content = replyItem.getReplyContent();
        // Appends an image marker when the reply carries an image path, so replies with images can
        // be told apart without loading the image.
        if (replyItem.getImagePath() != null && !replyItem.getImagePath().isEmpty()) {
            content += " [图片]";
        }
        holder.replyContent.setText(content);
        
        // 绑定回复时间
        holder.replyTime.setText(replyItem.getReplyTime());
        
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onReplyClickListener != null) {
                // The listener is read at click time, so it may be set after binding. It receives
                // the item and position captured at bind.
                onReplyClickListener.onReplyClick(replyItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return replyList != null ? replyList.size() : 0;
    }

    public void updateData(List<ReplyItem> newData) {
        // Replaces the list reference and rebinds all rows.
        this.replyList = newData;
        notifyDataSetChanged();
    }
    
    static class AllRepliesViewHolder extends RecyclerView.ViewHolder {
        ImageView replyUserAvatar;
        TextView replyUserName;
        TextView replyTargetName;
        TextView replyContent;
        TextView replyTime;

        public AllRepliesViewHolder(View itemView) {
            super(itemView);
            replyUserAvatar = itemView.findViewById(R.id.reply_user_avatar);
            replyUserName = itemView.findViewById(R.id.reply_user_name);
            replyTargetName = itemView.findViewById(R.id.reply_target_name);
            replyContent = itemView.findViewById(R.id.reply_content);
            replyTime = itemView.findViewById(R.id.reply_time);
        }
    }
}

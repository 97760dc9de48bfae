/*
 * Lists notification messages from a MessageBean, one row for each entry of its list. When sender
 * info exists, a row shows the sender's nickname and avatar, and it always shows the notice text
 * and type. The submit and audit times are read from the entry's JSON related data. Taps and long
 * presses go to optional listeners, with the row position and whether it is the last row.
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
import com.brinodex.app.bean.news.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentAdapter extends RecyclerView.Adapter<NewsContentAdapter.ViewHolder> {
    private final Context context;
    /**
     * Read through getList() on every count and bind, so the rows follow whatever list this bean
     * holds.
     */
    private final MessageBean messageBean;
    private OnItemClickListener itemClickListener;
    private OnItemDeleteClickListener deleteClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView content;
        private final TextView typeTv;
        private final TextView timeTv;
        private final TextView time;
        private final ImageView icon;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            typeTv = view.findViewById(R.id.type_tv);
            timeTv = view.findViewById(R.id.time_tv);
            time = view.findViewById(R.id.time);
            icon = view.findViewById(R.id.icon);
        }
    }

    public NewsContentAdapter(Context context, MessageBean messageBean) {
        this.context = context;
        this.messageBean = messageBean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_list_content_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageBean.ListBean item = messageBean.getList().get(position);
        // The title is first set to the notice title and then replaced whenever sender info is
        // present, by the sender's nickname or a fixed anonymous label.
        holder.title.setText(item.getTitle());
        holder.content.setText(String.format("通知内容: %s", item.getContent()));
        // The type line is also built from the title.
        holder.typeTv.setText(String.format("通知类型: %s", item.getTitle()));
        
        // 显示用户昵称和头像
        if (item.getSenderUserInfo() != null) {
            // 显示用户昵称（如果有）
            if (item.getSenderUserInfo().getNickName() != null && !item.getSenderUserInfo().getNickName().isEmpty()) {
                holder.title.setText(item.getSenderUserInfo().getNickName());
            } else {
                // 如果没有昵称，显示默认文本
                holder.title.setText("匿名");
            }
            
            // 显示用户头像
            loadAvatar(holder.icon, item.getSenderUserInfo().getAvatar());
        } else {
            loadAvatar(holder.icon, null);
        }

        // 解析submitTime和auditTime并设置timeTv和time
        try {
            // relatedData is parsed as a JSON object. getString throws when either key is missing,
            // so one absent key sends both time lines to their fallback text.
            JSONObject jsonObject = new JSONObject(item.getRelatedData());
            String submitTime = jsonObject.getString("submitTime");
            String auditTime = jsonObject.getString("auditTime");
            holder.timeTv.setText(String.format("提交时间: %s", submitTime));
            holder.time.setText(auditTime);
        } catch (JSONException e) {
            holder.timeTv.setText("提交时间: 暂无");
            holder.time.setText("暂无");
            e.printStackTrace();
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // isLast compares the position captured at bind with the count at click time, so
                // with 5 rows only position 4 gives true.
                itemClickListener.onItemClick(holder.title, position,position==getItemCount()-1);
            }
        });

        // 长按删除（整个 itemView）
        holder.itemView.setOnLongClickListener(v -> {
            if (deleteClickListener != null) {
                deleteClickListener.onItemDeleteClick(v, position,position==getItemCount()-1);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }
    
    /**
     * 加载头像（统一处理）
     */
    private void loadAvatar(ImageView avatarView, String avatarUrl) {
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            String finalAvatarUrl = avatarUrl;
            // Relative paths get the host prefix; addresses starting with http, which includes
            // https, load unchanged.
            if (!avatarUrl.startsWith("http")) {
                finalAvatarUrl = "https://mp.app-host.example" + avatarUrl;
            }
            
            Glide.with(context)
                    .load(finalAvatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .into(avatarView);
        } else {
            // The clear cancels any Glide load still pending for this recycled view, so it cannot
            // overwrite the placeholder set next.
            Glide.with(context).clear(avatarView);
            avatarView.setImageResource(R.mipmap.no_img);
        }
    }

    @Override
    public int getItemCount() {
        // getList() must not be null here, since both the count and the bind dereference it.
        return messageBean.getList().size();
    }

    // 添加固定间距的设置方法
    public void setItemSpacing(RecyclerView recyclerView, int spacingPx) {
        // Each call adds another decoration, and the offsets add up, so calling it twice on one
        // RecyclerView doubles the spacing.
        recyclerView.addItemDecoration(new NewsItemDecoration(spacingPx));
    }

    public interface OnItemClickListener {
        void onItemClick(TextView textView, int position,boolean isLast);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int position,boolean isLast);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }
}

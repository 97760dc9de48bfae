/*
 * Shows one summary row for the news list, filled from a string map by the keys title, content,
 * createTime and avatar. Tapping the row opens the full list screen. The map can be replaced with
 * updateData or emptied with deleteList.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.activity.news.ListContentActivity;

import java.util.Map;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Keyed by field name, not a list of items. The constructor keeps the caller's map itself, so
     * deleteList empties that same map.
     */
    private Map<String,String> list;
    /**
     * Holds the holder from the most recent bind.
     */
    private ViewHolder holder;
    private OnItemDeleteClickListener deleteListener;
    private OnItemClickListener listener;

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int position,boolean all);
    }

    public interface OnItemClickListener {
        void onItemClick(TextView view, int position,boolean all);
    }

    public NewsAdapter(Context mContext, Map<String,String> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.holder = holder;

        // 跳转到列表
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                Intent intent = new Intent(mContext, ListContentActivity.class);
                // The intent carries no extras, so every tap opens the same screen.
                mContext.startActivity(intent);

            }
        });

        // A missing key makes get return null, which TextView shows as empty text.
        holder.title.setText(list.get("title"));
        holder.title2.setText(list.get("content"));
        holder.time.setText(list.get("createTime"));
        
        // 加载头像
        String avatarUrl = list.get("avatar");
        loadAvatar(holder.icon, avatarUrl);
    }
    
    /**
     * 加载头像（统一处理）
     */
    private void loadAvatar(ImageView avatarView, String avatarUrl) {
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            String finalAvatarUrl = avatarUrl;
            // Paths not starting with "http" are treated as relative and get the host prefix; full
            // http and https addresses are loaded as given.
            if (!avatarUrl.startsWith("http")) {
                finalAvatarUrl = "https://mp.app-host.example" + avatarUrl;
            }
            
            Glide.with(mContext)
                    .load(finalAvatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.mipmap.no_img);
        }
    }

    /**
     * Clears the shared map in place and redraws. The single row stays, now with empty fields.
     */
    public void deleteList() {
        list.clear();
        notifyDataSetChanged();
    }

    public void updateData(Map<String,String> newData) {
        this.list = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the map holds, even when it is empty.
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, title2, time;
        ImageView icon;
        RelativeLayout rl;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            title2 = itemView.findViewById(R.id.title2);
            time = itemView.findViewById(R.id.time);
            rl = itemView.findViewById(R.id.rl);
        }
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

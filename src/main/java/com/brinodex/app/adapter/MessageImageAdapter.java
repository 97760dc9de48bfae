/*
 * Binds a list of message image items to thumbnails. Each relative path gets a fixed server prefix
 * and is loaded with Glide, with debug logging at each step. Before the fallback drawable is set
 * directly, the view's Glide request is cleared. A tap passes the item and its position to an
 * optional OnImageClickListener. updateData swaps the list and redraws every item.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.MessageResponse;

import java.util.List;

/**
 * 消息图片适配器
 */
public class MessageImageAdapter extends RecyclerView.Adapter<MessageImageAdapter.ImageViewHolder> {
    
    private Context context;
    private List<MessageResponse.ImageItem> imageList;
    private OnImageClickListener onImageClickListener;

    public MessageImageAdapter(Context context, List<MessageResponse.ImageItem> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * 设置图片点击监听器
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.discussion_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Logs every bind along with its position, so scrolling produces one log line per item
        // shown.
        Log.d("MessageImageAdapter", "onBindViewHolder: position=" + position);
        // A null list or a position past the end returns without touching the recycled view.
        if (imageList == null || position >= imageList.size()) {
            Log.d("MessageImageAdapter", "imageList为null或position超出范围");
            return;
        }

        MessageResponse.ImageItem imageItem = imageList.get(position);
        // A null item gets the fallback image, drops the previous row's click listener and returns
        // before any click listener is set.
        if (imageItem == null) {
            Log.d("MessageImageAdapter", "imageItem为null，设置默认图片");
            // Clearing this view's Glide request first stops a load started by an earlier bind of
            // the recycled holder from later replacing the fallback.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
            holder.imageView.setOnClickListener(null);
            return;
        }
        
        Log.d("MessageImageAdapter", "imageItem: " + imageItem);
        Log.d("MessageImageAdapter", "imageUrl: " + imageItem.getImageUrl());

        // 加载图片（拼接服务器地址）
        String imageUrl = imageItem.getImageUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The path is appended directly. "/m.png" becomes the prefix followed by "/m.png".
            String fullImageUrl = "https://mp.example" + imageUrl;
            Log.d("MessageImageAdapter", "完整图片URL: " + fullImageUrl);
            // The fallback drawable shows while the image loads and stays if the load fails.
            Glide.with(context)
                    .load(fullImageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(holder.imageView);
        } else {
            // 没有图片URL，设置默认图片
            Log.d("MessageImageAdapter", "imageUrl为空，设置默认图片");
            // Clearing here also stops an earlier load on the recycled view from replacing the
            // fallback set just below.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
        }

        // 设置点击事件
        holder.imageView.setOnClickListener(v -> {
            // The listener field is read at tap time, so a listener set after binding still
            // receives taps.
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(imageItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList != null ? imageList.size() : 0;
    }

    /**
     * 更新数据
     */
    public void updateData(List<MessageResponse.ImageItem> newList) {
        // Replaces the list reference and redraws every item.
        this.imageList = newList;
        notifyDataSetChanged();
    }

    /**
     * 图片点击监听器接口
     */
    public interface OnImageClickListener {
        void onImageClick(MessageResponse.ImageItem imageItem, int position);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.discussion_image);
        }
    }
}

/*
 * Shows one post's images as a grid of thumbnails and reports taps through OnImageClickListener.
 * Each entry's stored path is appended to a fixed host prefix and loaded with Glide. One
 * placeholder covers a load in progress, a load error, an empty URL and a null entry.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.DiscussionItem;

import java.util.List;

/**
 * 讨论图片适配器
 */
public class DiscussionImageAdapter extends RecyclerView.Adapter<DiscussionImageAdapter.ImageViewHolder> {
    
    /**
     * position is the index within this adapter's image list, captured at bind time.
     */
    public interface OnImageClickListener {
        void onImageClick(DiscussionItem.ImageItem image, int position);
    }
    
    private Context context;
    private List<DiscussionItem.ImageItem> imageList;
    private OnImageClickListener onImageClickListener;
    
    public DiscussionImageAdapter(Context context, List<DiscussionItem.ImageItem> imageList) {
        this.context = context;
        this.imageList = imageList;
    }
    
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
        // A null list or an out-of-range position binds nothing and leaves the holder as it was.
        if (imageList == null || position >= imageList.size()) {
            return;
        }
        
        DiscussionItem.ImageItem item = imageList.get(position);
        // A null entry shows the placeholder, with no click listener, and returns early.
        if (item == null) {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
            holder.imageView.setOnClickListener(null);
            return;
        }
        
        // 加载图片，带占位图和错误图
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            String fullImageUrl = "https://mp.app.example" + item.getImageUrl();
            Glide.with(context)
                    .load(fullImageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(holder.imageView);
        } else {
            // 如果没有URL，显示占位图
            Glide.with(context).clear(holder.imageView);
            // The clear just above cancels any load still running for a recycled holder, so it
            // cannot replace this placeholder afterwards.
            holder.imageView.setImageResource(R.mipmap.no_img);
        }
        
        // 设置点击事件
        holder.imageView.setOnClickListener(v -> {
            // Entries without a URL still get a click listener here, unlike null entries.
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(item, position);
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
    public void updateData(List<DiscussionItem.ImageItem> newList) {
        // Replaces the list reference without copying it and rebinds every item.
        this.imageList = newList;
        notifyDataSetChanged();
    }
    
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.discussion_image);
        }
    }
}

/*
 * Fills one post's image grid with one cell per entry in the image list. Each cell loads its path
 * from a fixed host, with a placeholder for missing or failed images. Tapping a cell opens the
 * image viewer with the post's non-empty paths and the tapped image selected, and then notifies an
 * optional click listener.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.activity.ImageViewActivity;
import com.brinodex.app.bean.MyReleaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布图片适配器
 */
public class MyReleaseImageAdapter extends RecyclerView.Adapter<MyReleaseImageAdapter.ImageViewHolder> {
    
    private Context context;
    /**
     * The caller's list itself, not a copy. It may be null, which counts as no images.
     */
    private List<MyReleaseResponse.AppDiscussionImageResp> imageList;
    private OnImageClickListener onImageClickListener;
    
    public interface OnImageClickListener {
        void onImageClick(MyReleaseResponse.AppDiscussionImageResp image, int position);
    }

    public MyReleaseImageAdapter(Context context, List<MyReleaseResponse.AppDiscussionImageResp> imageList) {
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
        // A position past the end leaves the cell as it was instead of throwing.
        if (imageList == null || position >= imageList.size()) {
            return;
        }
        
        MyReleaseResponse.AppDiscussionImageResp imageItem = imageList.get(position);
        if (imageItem == null) {
            // A null entry still takes a cell and shows the placeholder, with no click listener.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
            holder.imageView.setOnClickListener(null);
            return;
        }
        
        if (imageItem.getImageUrl() != null && !imageItem.getImageUrl().isEmpty()) {
            String imageUrl = "https://mp.app-host.example" + imageItem.getImageUrl();
            
            Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.no_img)
                .error(R.mipmap.no_img)
                .into(holder.imageView);
        } else {
            // The Glide clear cancels any load still pending for this recycled cell. Without it,
            // that load could finish later and replace the placeholder.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
        }
        
        holder.imageView.setOnClickListener(v -> {
            // The viewer opens only from an Activity context, and only if at least one entry has a
            // non-empty path. It receives the raw paths without the host, and opens at the tapped
            // image's index among them. The listener below runs in either case.
            if (context instanceof Activity) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                ArrayList<String> imageUrls = new ArrayList<>();
                int current = 0;
                // Null and empty entries are skipped, so viewer indexes can differ from adapter
                // positions: for entries [a, null, b], tapping b gives the paths [a, b] and index
                // 1. Entries are matched by object identity.
                for (MyReleaseResponse.AppDiscussionImageResp item : imageList) {
                    if (item != null && item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                        if (item == imageItem) {
                            current = imageUrls.size();
                        }
                        imageUrls.add(item.getImageUrl());
                    }
                }
                if (!imageUrls.isEmpty()) {
                    intent.putStringArrayListExtra("image_urls", imageUrls);
                    intent.putExtra("current_position", current);
                    context.startActivity(intent);
                }
            }
            
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(imageItem, position);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return imageList != null ? imageList.size() : 0;
    }
    
    /**
     * 更新数据
     */
    public void updateData(List<MyReleaseResponse.AppDiscussionImageResp> newImageList) {
        // Replaces the list reference, again without copying, and redraws every cell.
        this.imageList = newImageList;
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

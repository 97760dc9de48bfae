/*
 * Shows a discussion's images as a grid of discussion_image_item cells. Each cell loads its image
 * path under the media host through Glide, with no_img as placeholder, error image and fallback
 * when the path is empty. The list is held by reference; updateData swaps it and rebinds every
 * cell, and a null list counts as zero items. An optional OnImageClickListener receives the tapped
 * image and its bound position.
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
import com.brinodex.app.bean.MyLikeResponse;

import java.util.List;

public class MyLikeImageAdapter extends RecyclerView.Adapter<MyLikeImageAdapter.ImageViewHolder> {
    
    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up on the next bind.
     */
    private List<MyLikeResponse.AppDiscussionImageResp> imageList;
    private OnImageClickListener onImageClickListener;
    
    public interface OnImageClickListener {
        void onImageClick(MyLikeResponse.AppDiscussionImageResp image, int position);
    }

    public MyLikeImageAdapter(Context context, List<MyLikeResponse.AppDiscussionImageResp> imageList) {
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
        // Positions beyond the list are skipped, which covers a list that shrank before the bind
        // ran.
        if (imageList == null || position >= imageList.size()) {
            return;
        }
        
        MyLikeResponse.AppDiscussionImageResp imageResp = imageList.get(position);
        if (imageResp == null) {
            // Clearing cancels any pending Glide request, so a late load cannot overwrite no_img.
            // The click listener is also removed, so a recycled cell does not report an old image.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
            holder.imageView.setOnClickListener(null);
            return;
        }
        
        // 使用Glide加载图片
        if (imageResp.getImageUrl() != null && !imageResp.getImageUrl().isEmpty()) {
            // 拼接完整的图片URL
            String url = "https://media.example" + imageResp.getImageUrl();
            
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(holder.imageView);
        } else {
            // Clearing first stops an earlier load on this recycled cell from replacing the no_img
            // fallback.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.no_img);
        }
        
        // 设置点击事件
        holder.imageView.setOnClickListener(v -> {
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(imageResp, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list means zero cells, which makes onBindViewHolder unreachable.
        return imageList != null ? imageList.size() : 0;
    }
    
    public void updateData(List<MyLikeResponse.AppDiscussionImageResp> newImageList) {
        this.imageList = newImageList;
        notifyDataSetChanged();
    }

    /**
     * Caches the single ImageView of a cell so binding does not look it up again.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.discussion_image);
        }
    }
}

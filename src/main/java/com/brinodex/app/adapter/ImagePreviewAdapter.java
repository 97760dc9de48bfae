/*
 * Shows image paths as preview thumbnails, each with a delete button. A delete tap reports the
 * path and its bound position to the listener passed to the constructor. Each path gets a fixed
 * image-host prefix before Glide loads it. Binding stops early when the host Activity is finishing
 * or destroyed. updateData swaps the whole list and redraws every row.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;

import java.util.List;

public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ImagePreviewViewHolder> {
    private Context context;
    private List<String> imageUrls;
    private OnImageDeleteListener deleteListener;

    public interface OnImageDeleteListener {
        void onImageDelete(String imageUrl, int position);
    }

    /**
     * The list must not be null, because getItemCount reads its size without a check.
     */
    public ImagePreviewAdapter(Context context, List<String> imageUrls, OnImageDeleteListener deleteListener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public ImagePreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_preview, parent, false);
        return new ImagePreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagePreviewViewHolder holder, int position) {
        String imageUrl = imageUrls.get(position);
        
        // 检查Activity状态，避免在已销毁的Activity中使用Glide
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Returning here leaves a reused row with its earlier image and delete listener.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        // 拼接服务器地址
        String fullImageUrl = "https://img.example" + imageUrl;

        // 使用Glide加载图片
        Glide.with(context)
                .load(fullImageUrl)
                .placeholder(R.mipmap.no_img)
                .error(R.mipmap.no_img)
                .listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {
                    // Both callbacks return false, so Glide still applies the loaded image or the
                    // error drawable itself.
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, 
                                              com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, 
                                              boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, 
                                                 com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, 
                                                 com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.imagePreview);

        // 设置删除按钮点击事件
        holder.deleteButton.setOnClickListener(v -> {
            if (deleteListener != null) {
                // The path and position are those captured at bind time; updateData rebinds every
                // row, which refreshes them.
                deleteListener.onImageDelete(imageUrl, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public void updateData(List<String> newImageUrls) {
        // Replaces the list reference and redraws all rows, so positions held by delete listeners
        // are rebound.
        this.imageUrls = newImageUrls;
        notifyDataSetChanged();
    }

    public static class ImagePreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePreview;
        ImageView deleteButton;

        public ImagePreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            imagePreview = itemView.findViewById(R.id.image_preview);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }
}

/*
 * Shows one image per page from a list of relative paths, each loaded with Glide after a fixed
 * server prefix is put in front of it. onBindViewHolder first shows the progress spinner and hides
 * the error panel. A Glide request listener then swaps those two when the load succeeds or fails.
 * A null or empty path shows the error panel and a fallback drawable at once. Tapping an image
 * finishes the hosting Activity, if the context passed in is one.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.brinodex.app.R;

import java.util.List;

public class ImageViewPagerAdapter extends RecyclerView.Adapter<ImageViewPagerAdapter.ImageViewHolder> {

    /**
     * Stored as given to the constructor. getItemCount treats null as zero pages.
     */
    private List<String> imageUrls;
    /**
     * Used to inflate pages, to scope Glide requests and, in the tap handler, to find an Activity
     * to finish.
     */
    private Context context;

    public ImageViewPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_view, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String imageUrl = imageUrls.get(position);
        
        // 显示加载指示器
        holder.loadingIndicator.setVisibility(View.VISIBLE);
        // Both indicators are reset on every bind because a recycled holder may still show the
        // error panel from a previous page.
        holder.errorLayout.setVisibility(View.GONE);
        
        // 加载图片
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // 拼接服务器地址
            String fullImageUrl = "https://mp.example" + imageUrl;
            
            // The path is appended directly to the prefix, so a path such as "/a.png" becomes the
            // prefix followed by "/a.png". Both listener callbacks return false, so Glide still
            // sets the image view itself. The listener only toggles the spinner and the error
            // panel.
            Glide.with(context)
                    .load(fullImageUrl)
                    .listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, 
                                Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                            // 加载失败
                            holder.loadingIndicator.setVisibility(View.GONE);
                            holder.errorLayout.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, 
                                Target<android.graphics.drawable.Drawable> target, com.bumptech.glide.load.DataSource dataSource, 
                                boolean isFirstResource) {
                            // 加载成功
                            holder.loadingIndicator.setVisibility(View.GONE);
                            holder.errorLayout.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } else {
            // 没有图片URL
            holder.loadingIndicator.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.VISIBLE);
            // This branch does not go through Glide. It sets the fallback drawable directly on the
            // view.
            holder.imageView.setImageResource(R.mipmap.no_img);
        }
        
        // 设置点击退出功能
        holder.imageView.setOnClickListener(v -> {
            // The tap closes the screen only when the context is an Activity that is not already
            // finishing or destroyed. A second quick tap therefore does not call finish again.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages instead of throwing.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    /**
     * Looks up the image, spinner and error panel once for each inflated page, so binding does not
     * repeat findViewById.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar loadingIndicator;
        LinearLayout errorLayout;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.full_screen_image);
            loadingIndicator = itemView.findViewById(R.id.loading_indicator);
            errorLayout = itemView.findViewById(R.id.error_layout);
        }
    }
}

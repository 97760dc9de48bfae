/*
 * Shows the images attached to a comment as a RecyclerView of thumbnails and reports taps on an
 * image to an optional listener. Each image's stored URL is appended to a fixed host prefix and
 * loaded through Glide, with a default image when the URL is missing or fails to load.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.CommentResponse;

import java.util.List;

public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ImageViewHolder> {

    private Context context;
    /**
     * Stored as given. A null list yields zero rows, but every bound position must exist in it.
     */
    private List<CommentResponse.ImageItem> imageList;
    private OnImageClickListener onImageClickListener;

    public interface OnImageClickListener {
        void onImageClick(CommentResponse.ImageItem image, int position);
    }

    public CommentImageAdapter(Context context, List<CommentResponse.ImageItem> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        CommentResponse.ImageItem imageItem = imageList.get(position);
        
        // 使用 Glide 加载图片
        if (imageItem.getImageUrl() != null && !imageItem.getImageUrl().isEmpty()) {
            // The stored value is appended directly to the prefix with no separator added, so it
            // has to begin with a path such as "/img/a.jpg".
            String imageUrl = "https://mp.app.example" + imageItem.getImageUrl();
            // no_img shows while loading and again if the load fails. Loading into the view
            // replaces any Glide request left from this holder's previous row.
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(holder.imageView);
        } else {
            // 如果没有图片URL，显示默认图片
            holder.imageView.setImageResource(R.mipmap.no_img);
        }

        // 设置点击事件
        holder.imageView.setOnClickListener(v -> {
            // The listener is read at tap time and receives the image item captured at bind.
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(imageItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList != null ? imageList.size() : 0;
    }

    public void updateData(List<CommentResponse.ImageItem> newData) {
        // Replaces the list reference and rebinds all rows.
        this.imageList = newData;
        notifyDataSetChanged();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.comment_image);
        }
    }
}

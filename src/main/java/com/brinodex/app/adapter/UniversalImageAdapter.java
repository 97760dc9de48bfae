/*
 * Shows images from a list whose elements may be any of three ImageItem types, or other objects.
 * getImageUrl resolves each element to a path by checking its runtime type. onBindViewHolder
 * prefixes that path with a fixed media host and loads it through Glide, falling back to a
 * placeholder drawable. Clicks pass the original element and its bound position to an optional
 * listener, and updateData swaps the list reference and redraws every row.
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
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.bean.MessageResponse;

import java.util.List;

/**
 * 通用图片适配器，支持 DiscussionItem.ImageItem、CommentResponse.ImageItem 和 MessageResponse.ImageItem
 */
public class UniversalImageAdapter extends RecyclerView.Adapter<UniversalImageAdapter.ImageViewHolder> {
    private Context context;
    /**
     * The wildcard type lets one adapter serve all three ImageItem classes. Elements of any other
     * type are still shown, as the placeholder.
     */
    private List<?> imageList;
    private OnImageClickListener onImageClickListener;

    public UniversalImageAdapter(Context context, List<?> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.discussion_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Object imageItem = imageList.get(position);
        String imageUrl = getImageUrl(imageItem);

        // Load image using Glide
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The prefix is always added, so a path "/img/a.png" becomes the media host followed
            // by "/img/a.png".
            String fullUrl = "https://media.example" + imageUrl;
            // The placeholder shows while loading, and the same drawable replaces the image if the
            // load fails.
            Glide.with(context)
                    .load(fullUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
            // The clear call above cancels any pending load from this row's earlier binding, so it
            // cannot replace the default image.
            holder.imageView.setImageResource(R.mipmap.no_img);
        }

        // Set click listener
        holder.imageView.setOnClickListener(v -> {
            // Checked at click time, so a listener set after binding still receives clicks, along
            // with the element and position captured at bind.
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
     * Replaces the reference only, so the caller's list is not copied.
     */
    public void updateData(List<?> newData) {
        this.imageList = newData;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null element and for any type other than the three ImageItem classes.
     * onBindViewHolder treats null as no image.
     */
    private String getImageUrl(Object imageItem) {
        if (imageItem == null) {
            return null;
        }
        if (imageItem instanceof DiscussionItem.ImageItem) {
            return ((DiscussionItem.ImageItem) imageItem).getImageUrl();
        } else if (imageItem instanceof CommentResponse.ImageItem) {
            return ((CommentResponse.ImageItem) imageItem).getImageUrl();
        } else if (imageItem instanceof MessageResponse.ImageItem) {
            return ((MessageResponse.ImageItem) imageItem).getImageUrl();
        }
        return null;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.discussion_image);
        }
    }

    /**
     * Receives the raw element, so a handler must cast it to the ImageItem type it expects.
     */
    public interface OnImageClickListener {
        void onImageClick(Object imageItem, int position);
    }
}

/*
 * Lists like notifications. Each row shows the liker's name or a fallback label, the like text, a
 * display time, a round avatar and, when present, a nested grid of thumbnails. LikeMeItem holds
 * one row's data and derives its time from either a time string or a timestamp. onBindViewHolder
 * fills the text views, then calls loadAvatar and setupImageDisplay. setupImageDisplay builds a
 * new LikeMeImageAdapter and a grid whose column count follows the image count. updateData,
 * addData and clearData change the backing list and redraw every row.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.news.LikeMessageResponse;
import com.brinodex.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeMeAdapter extends RecyclerView.Adapter<LikeMeAdapter.ViewHolder> {
    /**
     * addData and clearData change this list in place, so the list given to the constructor or to
     * updateData must allow adding and clearing.
     */
    private List<LikeMeItem> likeMeList;
    private Context mContext;

    public LikeMeAdapter(Context mContext, List<LikeMeItem> likeMeList) {
        this.likeMeList = likeMeList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_me_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LikeMeItem item = likeMeList.get(position);
        // A null or empty user name falls back to a fixed anonymous label.
        if (item.getUserName() != null && !item.getUserName().isEmpty()) {
            holder.userName.setText(item.getUserName());
        } else {
            holder.userName.setText("匿名");
        }
        holder.likeContent.setText(item.getLikeContent());
        holder.likeTime.setText(item.getLikeTime());

        // 加载头像
        String avatarUrl = item.getUserAvatar();
        loadAvatar(holder.userAvatar, avatarUrl);

        // 设置图片显示
        setupImageDisplay(holder, item);
    }

    /**
     * A path that already starts with "http" is used unchanged. Any other non-empty path gets the
     * server prefix, so "/u/1.png" becomes the prefix plus "/u/1.png". A null or empty path shows
     * the fallback drawable instead. circleCrop makes the avatar round.
     */
    private void loadAvatar(ImageView imageView, String avatarPath) {
        if (avatarPath != null && !avatarPath.isEmpty()) {
            // 拼接服务器地址
            String fullAvatarUrl = avatarPath;
            if (!avatarPath.startsWith("http")) {
                fullAvatarUrl = "https://mp.example" + avatarPath;
            }
            Glide.with(mContext)
                    .load(fullAvatarUrl)
                    .circleCrop()
                    .into(imageView);
        } else {
            // 使用默认头像
            imageView.setImageResource(R.mipmap.no_img);
        }
    }

    @Override
    public int getItemCount() {
        return likeMeList != null ? likeMeList.size() : 0;
    }

    /**
     * Replaces the list reference, so later addData and clearData calls act on this new list.
     */
    public void updateData(List<LikeMeItem> newList) {
        this.likeMeList = newList;
        notifyDataSetChanged();
    }

    /**
     * Creates a list first if none exists, then appends. newItems must not be null because addAll
     * is called on it. Every row is redrawn, not only the new range.
     */
    public void addData(List<LikeMeItem> newItems) {
        if (likeMeList == null) {
            likeMeList = new ArrayList<>();
        }
        likeMeList.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place. With a null list nothing happens and no redraw is requested.
     */
    public void clearData() {
        if (likeMeList != null) {
            likeMeList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 设置图片显示
     */
    private void setupImageDisplay(ViewHolder holder, LikeMeItem item) {
        // Any exception while building the grid is logged and the image area is hidden. One bad
        // item therefore cannot stop the row's text from binding.
        try {
            // Hiding the area also removes whatever thumbnails a recycled row showed for its
            // previous item.
            if (item == null || !item.hasImages() || item.getImageList() == null || item.getImageList().isEmpty()) {
                // 没有图片，隐藏图片区域
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }

            // 显示图片区域
            holder.imageRecyclerView.setVisibility(View.VISIBLE);

            // 创建图片适配器
            LikeMeImageAdapter imageAdapter = new LikeMeImageAdapter(mContext, item.getImageList());
            // A new adapter is built on every bind, so each row shows the thumbnails from its own
            // item's list.
            holder.imageRecyclerView.setAdapter(imageAdapter);

            // 根据图片数量设置布局管理器
            int imageCount = item.getImageCount();
            // One image gives one column, two give two, and three or more give three. For example,
            // five images lay out as a row of 3 followed by a row of 2.
            if (imageCount == 1) {
                // 单张图片，一列
                holder.imageRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
            } else if (imageCount == 2) {
                // 两张图片，平均分布
                holder.imageRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            } else {
                // 多张图片，最多显示3列
                holder.imageRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            }
            
        } catch (Exception e) {
            Log.e("LikeMeAdapter", "设置图片显示错误: " + e.getMessage());
            // 出错时隐藏图片区域
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one row's data and has no setters. Every constructor sets both the timestamp and the
     * display time, deriving one from the other through TimeUtils.
     */
    public static class LikeMeItem {
        private String userName; // 点赞用户名字
        private String userAvatar; // 点赞用户头像
        private String likeContent; // 点赞内容
        private String likeTime; // 点赞时间（格式化后的字符串）
        private long likeTimestamp; // 点赞时间戳
        private List<LikeMessageResponse.ImageItem> imageList; // 图片列表

        /**
         * Takes a display-time string and derives the timestamp from it. No image list is set, so
         * hasImages returns false.
         */
        public LikeMeItem(String userName, String userAvatar, String likeContent, String likeTime) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.likeContent = likeContent;
            this.likeTime = likeTime;
            // 将时间字符串转换为时间戳
            this.likeTimestamp = TimeUtils.convertToTimestamp(likeTime);
        }

        /**
         * Takes a timestamp and derives the display string from it. No images are attached.
         */
        public LikeMeItem(String userName, String userAvatar, String likeContent, long likeTimestamp) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.likeContent = likeContent;
            this.likeTimestamp = likeTimestamp;
            // 将时间戳转换为友好格式
            this.likeTime = TimeUtils.formatTimestampFriendly(likeTimestamp);
        }

        /**
         * The same as the timestamp constructor, but it also attaches the image list used for the
         * thumbnail grid.
         */
        public LikeMeItem(String userName, String userAvatar, String likeContent, long likeTimestamp, List<LikeMessageResponse.ImageItem> imageList) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.likeContent = likeContent;
            this.likeTimestamp = likeTimestamp;
            // 将时间戳转换为友好格式
            this.likeTime = TimeUtils.formatTimestampFriendly(likeTimestamp);
            this.imageList = imageList;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getLikeContent() {
            return likeContent;
        }

        public String getLikeTime() {
            return likeTime;
        }

        public long getLikeTimestamp() {
            return likeTimestamp;
        }

        public List<LikeMessageResponse.ImageItem> getImageList() {
            return imageList;
        }

        /**
         * True only for a non-null, non-empty list. getImageCount returns 0 for null.
         */
        public boolean hasImages() {
            return imageList != null && !imageList.isEmpty();
        }

        public int getImageCount() {
            return imageList != null ? imageList.size() : 0;
        }
    }

    /**
     * Caches the row's views. imageRecyclerView gets a new adapter and layout manager on each
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView likeContent;
        TextView likeTime;
        RecyclerView imageRecyclerView; // 图片展示区域

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.user_avatar);
            userName = itemView.findViewById(R.id.user_name);
            likeContent = itemView.findViewById(R.id.like_content);
            likeTime = itemView.findViewById(R.id.like_time);
            imageRecyclerView = itemView.findViewById(R.id.image_recycler_view);
        }
    }
}

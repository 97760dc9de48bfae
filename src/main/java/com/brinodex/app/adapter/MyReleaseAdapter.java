/*
 * Lists discussion posts in a ListView-style list, one row per post, each with an avatar, a name,
 * a time, the post text and a three-column image grid. Callers fill the rows with setData or
 * addData, and setUserInfo supplies the avatar and name drawn on every row. The more-options
 * button on a row opens a dialog. Choosing delete asks for confirmation, then sends the delete
 * request with the stored token. The row is removed only when the server reports success, and the
 * delete listener is then told.
 */
package com.brinodex.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.brinodex.app.R;
import com.brinodex.app.bean.MyReleaseResponse;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.DeleteDiscussionCallback;
import com.brinodex.app.util.ImageItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的发布适配器
 */
public class MyReleaseAdapter extends BaseAdapter {
    
    /**
     * Called after a successful server delete, with the position the row had when it was bound.
     */
    public interface OnItemDeleteListener {
        void onItemDeleted(int position);
    }
    
    private Context context;
    /**
     * Owned by the adapter: setData and addData copy the caller's elements into it, so later
     * changes to the caller's list do not reach the rows.
     */
    private List<MyReleaseResponse.AppDiscussionRespVO> dataList;
    private LayoutInflater inflater;
    private TokenManager tokenManager;
    private OnItemDeleteListener onItemDeleteListener;
    
    /**
     * Set by setUserInfo and drawn on every row regardless of the post; null or empty values make
     * each row fall back to other data.
     */
    private String userAvatar;
    private String userName;

    public MyReleaseAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.tokenManager = new TokenManager(context);
    }
    
    /**
     * 设置用户信息
     */
    public void setUserInfo(String avatar, String nickName) {
        this.userAvatar = avatar;
        this.userName = nickName;
    }
    
    /**
     * 设置数据
     */
    public void setData(List<MyReleaseResponse.AppDiscussionRespVO> data) {
        this.dataList.clear();
        // A null argument still clears the list, so the result is an empty list that is refreshed.
        if (data != null) {
            this.dataList.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    /**
     * 添加更多数据
     */
    public void addData(List<MyReleaseResponse.AppDiscussionRespVO> data) {
        // A null argument is ignored and no refresh happens; otherwise the new items follow the
        // existing ones.
        if (data != null) {
            this.dataList.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 清空数据
     */
    public void clearData() {
        this.dataList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * 设置删除监听器
     */
    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.onItemDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MyReleaseResponse.AppDiscussionRespVO getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are only positions, so every row below a removed one gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag, so bindData must reset every view it sets, or old values from another
        // post would stay visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_release, parent, false);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.user_avatar);
            holder.userName = convertView.findViewById(R.id.user_name);
            holder.createTime = convertView.findViewById(R.id.create_time);
            holder.moreOptions = convertView.findViewById(R.id.more_options);
            holder.content = convertView.findViewById(R.id.content);
            holder.imageRecyclerView = convertView.findViewById(R.id.image_recycler);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyReleaseResponse.AppDiscussionRespVO item = getItem(position);
        bindData(holder, item, position);
        
        return convertView;
    }
    
    private void bindData(ViewHolder holder, MyReleaseResponse.AppDiscussionRespVO item, int position) {
        // A non-empty avatar path is joined to a fixed host prefix. Without a path, the
        // placeholder is still loaded through Glide, so any earlier load into this recycled view
        // is replaced.
        if (userAvatar != null && !userAvatar.isEmpty()) {
            String avatarUrl = "https://mp.app-host.example" + userAvatar;
            Glide.with(context)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .transform(new CircleCrop())
                    .into(holder.userAvatar);
        } else {
            Glide.with(context)
                    .load(R.mipmap.no_img)
                    .transform(new CircleCrop())
                    .into(holder.userAvatar);
        }
        // Name priority: first the name from setUserInfo, then the post's own user nickname, and
        // last a fixed label.
        if (userName != null && !userName.isEmpty()) {
            holder.userName.setText(userName);
        } else if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
            holder.userName.setText(item.getUserInfo().getNickName());
        } else {
            holder.userName.setText("我");
        }
        
        // The time text is cleared when absent, so a recycled row does not keep the previous
        // post's time.
        if (item.getCreateTime() != null && !item.getCreateTime().isEmpty()) {
            String formattedTime = formatTime(item.getCreateTime());
            holder.createTime.setText(formattedTime);
        } else {
            holder.createTime.setText("");
        }
        
        // Empty content hides the text view entirely instead of leaving a blank gap in the row.
        if (item.getContent() != null && !item.getContent().isEmpty()) {
            holder.content.setText(item.getContent());
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setText("");
            holder.content.setVisibility(View.GONE);
        }
        
        setupImageDisplay(holder, item);
        // The listener captures this item and its bind-time position, so a later delete acts on
        // the post this row showed when it was bound.
        holder.moreOptions.setOnClickListener(v -> showOptionsDialog(item, position));
    }

    /**
     * 设置图片显示
     */
    private void setupImageDisplay(ViewHolder holder, MyReleaseResponse.AppDiscussionRespVO item) {
        try {
            // A post with no images hides the grid and returns before any adapter is created.
            if (item == null || item.getImageList() == null || item.getImageList().isEmpty()) {
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            holder.imageRecyclerView.setVisibility(View.VISIBLE);
            // A new image adapter and grid manager are made on every bind, because the
            // RecyclerView belongs to a recycled row that may have shown another post.
            MyReleaseImageAdapter adapter = new MyReleaseImageAdapter(context, item.getImageList());
            holder.imageRecyclerView.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            holder.imageRecyclerView.setLayoutManager(layoutManager);
            // The same RecyclerView comes back with each recycled row, so the spacing decoration
            // is added only on the first bind; adding it again would stack the offsets.
            if (holder.imageRecyclerView.getItemDecorationCount() == 0) {
                holder.imageRecyclerView.addItemDecoration(new ImageItemDecoration(8));
            }
        } catch (Exception e) {
            Log.e("MyReleaseAdapter", "设置图片显示错误: " + e.getMessage());
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 格式化时间（精确到分钟）；非时间戳时截取原字符串
     */
    private String formatTime(String timeString) {
        if (timeString == null || timeString.isEmpty()) {
            return "";
        }
        
        try {
            // Numeric strings are read as epoch times. Values under ten billion count as seconds
            // and are scaled to milliseconds, so 1700000000 becomes 1700000000000, while
            // 1700000000000 is kept as it is. The result is formatted in the default locale, to
            // the minute.
            long timestamp = Long.parseLong(timeString);
            if (timestamp < 10000000000L) { 
                timestamp = timestamp * 1000;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        } catch (NumberFormatException e) {
            try {
                if (timeString.length() >= 16) {
                    return timeString.substring(0, 16);
                }
                if (timeString.length() >= 10) {
                    return timeString.substring(0, 10);
                }
            } catch (Exception ex) {
            }
            return timeString;
        }
    }
    
    /**
     * 显示选项对话框
     */
    private void showOptionsDialog(MyReleaseResponse.AppDiscussionRespVO item, int position) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_discussion_options, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();
        
        // The window exists once create() has run. Its transparent background lets the dialog
        // layout's own shape show instead of the default frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.DialogBottomAnimation);
        View deleteOption = dialogView.findViewById(R.id.delete_option);
        View shareOption = dialogView.findViewById(R.id.share_option);
        View cancelOption = dialogView.findViewById(R.id.cancel_option);
        
        // Each option dismisses the dialog first, so the confirmation dialog or the toast is the
        // only thing left on screen.
        deleteOption.setOnClickListener(v -> {
            dialog.dismiss();
            showDeleteConfirmDialog(item, position);
        });
        
        shareOption.setOnClickListener(v -> {
            dialog.dismiss();
            shareDiscussion(item);
        });
        
        cancelOption.setOnClickListener(v -> {
            dialog.dismiss();
        });
        
        dialog.show();
    }
    
    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirmDialog(MyReleaseResponse.AppDiscussionRespVO item, int position) {
        // The post is deleted only from the positive button; the negative button just closes the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle("确认删除")
                .setMessage("确定要删除这条发布吗？删除后无法恢复。")
                .setPositiveButton("删除", (dialog, which) -> deleteDiscussion(item, position))
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 删除讨论
     */
    private void deleteDiscussion(MyReleaseResponse.AppDiscussionRespVO item, int position) {
        // Without a token, no request is sent: the user sees the login-expired toast and the list
        // is unchanged.
        String authorization = tokenManager.getToken();
        if (authorization == null || authorization.isEmpty()) {
            Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.e("dev_debug", "deleteDiscussion: " + item.getDiscussionId());

        // The request is keyed by the post's discussion id. Only the success path edits dataList;
        // the failure path shows the server's message and nothing else.
        HomeManager.deleteDiscussion(context, authorization, item.getDiscussionId(), new DeleteDiscussionCallback() {
            @Override
            public void onSuccess() {
                // The list changes only after the server confirms. On failure it stays as it was.
                // The item itself is removed, as the list may have changed while the request ran.
                dataList.remove(item);
                notifyDataSetChanged();
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onItemDeleted(position);
                }
            }
            
            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(context, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分享讨论
     */
    private void shareDiscussion(MyReleaseResponse.AppDiscussionRespVO item) {
        Toast.makeText(context, "分享功能开发中", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Caches a row's views in the row's tag, so findViewById runs only once for each inflated row.
     */
    private static class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView createTime;
        ImageView moreOptions;
        TextView content;
        RecyclerView imageRecyclerView;
    }
}

/*
 * Feeds a ListView of liked discussions. Each row shows the poster's circular avatar, nickname,
 * formatted post time, a location label, the text, a three-column image grid and a more-options
 * button. The adapter owns dataList: setData replaces it, addData appends to it and removeItem
 * shrinks it, and each change is followed by notifyDataSetChanged. The options dialog can copy the
 * text, pass a share to the listener, or send an unlike request through HomeManager with the
 * stored token. On success the row is not removed here; its position goes to onItemActionListener,
 * which can then call removeItem. Rows are recycled through a ViewHolder kept in the view tag, so
 * binding sets each view in both branches of its checks to clear values left by the previous row.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.brinodex.app.R;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.MyLikeResponse;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.util.ImageItemDecoration;
import com.brinodex.app.view.DiscussionOptionsDialog;
import com.brinodex.app.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyLikeAdapter extends BaseAdapter {
    
    /**
     * Used for inflation, Glide, the clipboard and toasts. The options dialog only appears when
     * this is an Activity.
     */
    private Context context;
    /**
     * Created in the constructor and only cleared or filled afterward, so it is never null and
     * getCount never throws.
     */
    private List<MyLikeResponse.AppDiscussionRespVO> dataList;
    private LayoutInflater inflater;
    /**
     * A single output formatter reused for every row. It prints month-day and hour:minute with no
     * year, in the default locale.
     */
    private SimpleDateFormat dateFormat;
    
    /**
     * Optional. While it is null, share does nothing and unlike results only show a toast.
     */
    private OnItemActionListener onItemActionListener;
    
    /**
     * onUnlikeSuccess receives the position captured when the row was bound, which is the value
     * removeItem expects.
     */
    public interface OnItemActionListener {
        void onUnlikeSuccess(int position);
        void onUnlikeFailed(String error);
        void onShareClick(MyLikeResponse.AppDiscussionRespVO discussion);
    }
    
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.onItemActionListener = listener;
    }
    
    /**
     * Creates the list, inflater and formatter up front, so the adapter is usable before any data
     * arrives.
     */
    public MyLikeAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }
    
    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect it. A null argument leaves the list empty.
     */
    public void setData(List<MyLikeResponse.AppDiscussionRespVO> data) {
        this.dataList.clear();
        if (data != null) {
            this.dataList.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    /**
     * A null page is ignored and triggers no refresh.
     */
    public void addData(List<MyLikeResponse.AppDiscussionRespVO> data) {
        if (data != null) {
            this.dataList.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    public void clearData() {
        this.dataList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Positions outside 0 to size minus 1 are ignored. BaseAdapter has no per-item notification,
     * so the whole list refreshes.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return dataList.size();
    }
    
    @Override
    public MyLikeResponse.AppDiscussionRespVO getItem(int position) {
        return dataList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an item is removed and are not stable.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a fresh row, then stored in the tag. A
        // recycled row gets its holder back from getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_like_item, parent, false);
            holder = new ViewHolder();
            
            holder.userAvatar = convertView.findViewById(R.id.user_avatar);
            holder.userName = convertView.findViewById(R.id.user_name);
            holder.postTime = convertView.findViewById(R.id.post_time);
            holder.ipAddress = convertView.findViewById(R.id.ip_address);
            holder.moreOptions = convertView.findViewById(R.id.more_options);
            holder.discussionContent = convertView.findViewById(R.id.discussion_content);
            holder.imageRecyclerView = convertView.findViewById(R.id.image_recycler_view);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 绑定数据
        MyLikeResponse.AppDiscussionRespVO item = getItem(position);
        if (item != null) {
            // 设置用户头像
            if (item.getUserInfo() != null && item.getUserInfo().getAvatar() != null && !item.getUserInfo().getAvatar().isEmpty()) {
                // An avatar starting with http is used as it is. Anything else is treated as a
                // relative path and appended to the media host.
                String avatarUrl = item.getUserInfo().getAvatar().startsWith("http") ? 
                    item.getUserInfo().getAvatar() : 
                    "https://media.example" + item.getUserInfo().getAvatar();
                Glide.with(context)
                        .load(avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.profile)
                        .error(R.mipmap.profile)
                        .transform(new CircleCrop())
                        .into(holder.userAvatar);
            } else {
                // With no avatar, the default profile image still goes through Glide and
                // CircleCrop. This matches the shape of loaded avatars and replaces any pending
                // load on a recycled view.
                Glide.with(context)
                        .load(R.mipmap.profile)
                        .transform(new CircleCrop())
                        .into(holder.userAvatar);
            }
            
            // 设置用户名
            if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
                holder.userName.setText(item.getUserInfo().getNickName());
            } else {
                holder.userName.setText("匿名");
            }
            
            // 设置发布时间
            if (item.getCreateTime() != null) {
                String formattedTime = formatTimestamp(item.getCreateTime());
                holder.postTime.setText(formattedTime);
            } else {
                // The text is cleared so a recycled row does not keep the previous row's time.
                holder.postTime.setText("");
            }
            
            setupIpAddressDisplay(holder.ipAddress, item);
            
            // 根据是否有文字内容调整图片区域的layout_below
            boolean hasContent = (item.getContent() != null && !item.getContent().trim().isEmpty());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageRecyclerView.getLayoutParams();
            
            if (hasContent) {
                // 有内容：设置discussionContent内容并显示
                holder.discussionContent.setText(item.getContent());
                holder.discussionContent.setVisibility(View.VISIBLE);
                
                // 设置图片在文字下方
                layoutParams.removeRule(RelativeLayout.BELOW);
                // The old BELOW rule is removed before the new one is added, so the image grid has
                // exactly one anchor however often the row is recycled.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.discussion_content);
                
                // 设置间距
                int marginTop = (int) (6 * context.getResources().getDisplayMetrics().density);
                layoutParams.topMargin = marginTop;
            } else {
                // 无内容：隐藏discussionContent，图片直接跟在时间后面
                holder.discussionContent.setText("");
                holder.discussionContent.setVisibility(View.GONE);
                
                // 设置图片在时间下方
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.post_time);
                
                // 设置间距
                int marginTop = (int) (8 * context.getResources().getDisplayMetrics().density);
                layoutParams.topMargin = marginTop;
            }
            
            // 应用布局参数
            holder.imageRecyclerView.setLayoutParams(layoutParams);
            
            // 设置更多选项点击事件
            holder.moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item and position are captured at bind time, so the dialog acts on the
                    // row that was tapped.
                    showOptionsDialog(item, position);
                }
            });
            holder.moreOptions.setVisibility(View.VISIBLE);
            
            // 设置图片显示
            setupImageDisplay(holder, item);
        }
        
        return convertView;
    }
    
    /**
     * 显示选项对话框
     */
    private void showOptionsDialog(MyLikeResponse.AppDiscussionRespVO item, int position) {
        // The dialog needs an Activity to show. With any other context, tapping more-options does
        // nothing.
        if (context instanceof Activity) {
            DiscussionOptionsDialog dialog = new DiscussionOptionsDialog();
            dialog.setOnOptionSelectedListener(new DiscussionOptionsDialog.OnOptionSelectedListener() {
                @Override
                public void onCopySelected() {
                    // 复制功能
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the discussion text as plain text under a fixed label.
                    ClipData clip = ClipData.newPlainText("讨论内容", item.getContent());
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showCustomToast(context, "内容已复制到剪贴板");
                }
                
                @Override
                public void onReportSelected() {
                    // 举报功能
                    ToastUtils.showCustomToast(context, "举报功能开发中");
                }
                
                @Override
                public void onShareSelected() {
                    // 分享功能
                    if (onItemActionListener != null) {
                        // Share is passed to the listener along with the whole discussion object.
                        onItemActionListener.onShareClick(item);
                    }
                }
                
                @Override
                public void onCancelSelected() {
                    // 取消点赞
                    unlikeDiscussion(item, position);
                }
                
                @Override
                public void onDismissSelected() {
                    // 退出对话框，不执行任何操作
                }
            });
            
            dialog.show((Activity) context);
        }
    }
    
    /**
     * 取消点赞讨论
     */
    private void unlikeDiscussion(MyLikeResponse.AppDiscussionRespVO item, int position) {
        // The token is read fresh for each request. A missing or empty token stops the request
        // with a toast before any network call.
        TokenManager tokenManager = new TokenManager(context);
        String token = tokenManager.getToken();
        
        if (token == null || token.isEmpty()) {
            ToastUtils.showCustomToast(context, "登录信息获取失败");
            return;
        }
        
        // 从讨论数据中获取ID
        if (item.getDiscussionId() == null) {
            ToastUtils.showCustomToast(context, "讨论ID获取失败");
            return;
        }
        
        // On success, the listener gets the bound position. On failure, it gets the error text.
        // Both paths also show a toast.
        HomeManager.unlikeDiscussion(context, token, item.getDiscussionId(), new OperationCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                if (onItemActionListener != null) {
                    onItemActionListener.onUnlikeSuccess(position);
                }
                ToastUtils.showCustomToast(context, "取消点赞成功");
            }
            
            @Override
            public void onFail(String error) {
                if (onItemActionListener != null) {
                    onItemActionListener.onUnlikeFailed(error);
                }
                ToastUtils.showCustomToast(context, "取消点赞失败");
            }
        });
    }
    
    /**
     * 格式化时间戳为可读时间
     */
    private String formatTimestamp(String timestamp) {
        try {
            if (timestamp == null || timestamp.isEmpty()) {
                return "";
            }
            
            // Numeric strings are read as epoch values. Anything non-numeric throws
            // NumberFormatException and falls to the date-string branch below.
            long timestampLong = Long.parseLong(timestamp);
            
            // 如果时间戳是秒级别（10位数字），转换为毫秒级别
            if (timestampLong < 10000000000L) {
                timestampLong = timestampLong * 1000L;
            }
            
            return dateFormat.format(new Date(timestampLong));
        } catch (NumberFormatException e) {
            // 如果解析失败，尝试其他格式
            try {
                // A second chance for strings in the form yyyy-MM-dd HH:mm:ss, reformatted to the
                // short output pattern.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = inputFormat.parse(timestamp);
                if (date != null) {
                    return dateFormat.format(date);
                }
            } catch (Exception ex) {
                // 忽略解析错误
            }
            // If both parses fail, the raw string is shown instead of an empty field.
            return timestamp; // 返回原始字符串
        }
    }
    
    /**
     * 设置图片显示
     */
    private void setupImageDisplay(ViewHolder holder, MyLikeResponse.AppDiscussionRespVO item) {
        // Any exception during setup hides the grid instead of breaking the row.
        try {
            if (item == null) {
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            if (item.getImageList() == null) {
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            if (item.getImageList().isEmpty()) {
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            holder.imageRecyclerView.setVisibility(View.VISIBLE);
            
            // Each bind creates a new image adapter and layout manager, so a recycled grid never
            // shows the previous row's images.
            MyLikeImageAdapter imageAdapter = new MyLikeImageAdapter(context, item.getImageList());
            holder.imageRecyclerView.setAdapter(imageAdapter);
            
            // 设置GridLayoutManager
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            holder.imageRecyclerView.setLayoutManager(layoutManager);
            
            // 添加间距装饰
            if (holder.imageRecyclerView.getItemDecorationCount() == 0) {
                holder.imageRecyclerView.addItemDecoration(new ImageItemDecoration(8));
            }
            
            // 图片点击事件暂不处理
            imageAdapter.setOnImageClickListener((image, position) -> {
            });
            
        } catch (Exception e) {
            // 发生异常时隐藏图片区域
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置IP地址显示
     */
    private void setupIpAddressDisplay(TextView ipAddressTextView, MyLikeResponse.AppDiscussionRespVO item) {
        // Picks the first non-empty value among city, province and country, in that order. If all
        // are empty, or the IP detail is missing, the label is hidden.
        if (item != null && item.getUserInfo() != null && item.getUserInfo().getIpDetail() != null) {
            MyLikeResponse.IpDetail ipDetail = item.getUserInfo().getIpDetail();
            String displayText = "";
            
            // 按优先级选择显示内容：城市 > 省份 > 国家
            if (ipDetail.getCity() != null && !ipDetail.getCity().isEmpty()) {
                displayText = ipDetail.getCity();
            } else if (ipDetail.getProvince() != null && !ipDetail.getProvince().isEmpty()) {
                displayText = ipDetail.getProvince();
            } else if (ipDetail.getCountry() != null && !ipDetail.getCountry().isEmpty()) {
                displayText = ipDetail.getCountry();
            }
            
            if (!displayText.isEmpty()) {
                ipAddressTextView.setText(displayText);
                ipAddressTextView.setVisibility(View.VISIBLE);
            } else {
                ipAddressTextView.setVisibility(View.GONE);
            }
        } else {
            // 没有IP信息时隐藏地址显示
            ipAddressTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Holds the child views of one row. It is stored in the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView postTime;
        TextView ipAddress;
        ImageView moreOptions;
        TextView discussionContent;
        RecyclerView imageRecyclerView;
    }
}

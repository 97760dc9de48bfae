/*
 * Shows discussion posts in a RecyclerView, one row per post, with avatar, nickname, time, agency,
 * text, like and comment counts and a nested three-column image grid. The list comes from a
 * MessageResponse at construction. refreshData replaces it, updateData appends to it, and both
 * redraw every row. onBindViewHolder fills each row and wires its taps. Row, like, post-id and
 * report taps go to listeners the host sets, while copy and share run here through an options
 * dialog. The host can flag discussion ids whose like is in progress through setDiscussionLiking
 * and query them with isDiscussionLiking.
 */
package com.brinodex.app.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.util.TimeUtils;
import com.brinodex.app.view.HomeDiscussionOptionsDialog;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HomeDisAdapter extends RecyclerView.Adapter<HomeDisAdapter.ViewHolder> {
    private Context mContext;
    private List<MessageResponse.DiscussionItem> list;
    private OnItemDeleteClickListener deleteListener;
    private OnLikeClickListener onLikeClickListener;
    /**
     * Ids the host has flagged as having a like in progress. It is changed only through
     * setDiscussionLiking, and binding neither reads nor writes it.
     */
    private Set<Long> likingDiscussionIds = new HashSet<>();
    private ViewHolder holder;
    private OnItemClickListener onItemClickListener;
    private OnOptionClickListener onOptionClickListener;
    private OnPostIdClickListener onPostIdClickListener;
    private SimpleDateFormat dateFormat;

    /**
     * The list stays null when the response or its data is null. getItemCount then reports 0, and
     * the first updateData call creates a new list.
     */
    public HomeDisAdapter(Context context, MessageResponse response) {
        mContext = context;
        if (response != null && response.getData() != null) {
            list = response.getData().getList();
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    // 设置选项点击监听器
    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.onOptionClickListener = listener;
    }

    // 设置条目点击监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // 设置点赞点击监听器
    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.onLikeClickListener = listener;
    }

    // 设置息评编号点击监听器
    public void setOnPostIdClickListener(OnPostIdClickListener listener) {
        this.onPostIdClickListener = listener;
    }

    // 格式化时间戳 - 使用Long类型参数
    private String formatTimestamp(Long timestamp) {
        // A null time gives empty text, and any exception thrown while formatting is also turned
        // into empty text, so binding never fails here.
        if (timestamp == null) {
            return "";
        }
        try {
            return TimeUtils.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 格式化时间戳 - 使用String类型参数
    private String formatTimestamp(String timestampStr) {
        if (timestampStr == null || timestampStr.isEmpty()) {
            return "";
        }
        try {
            Long timestamp = Long.parseLong(timestampStr);
            // 如果是10位数的时间戳，需要转换为13位
            if (timestamp < 10000000000L) {
                timestamp = timestamp * 1000L;
            }
            return TimeUtils.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Text that is not a number is shown as it came, so the row still displays something.
            return timestampStr;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dis_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        this.holder = holder;
        // When the list is missing or the position is out of range, binding is skipped and the row
        // keeps whatever it last showed.
        if (list != null && position < list.size()) {
            MessageResponse.DiscussionItem item = list.get(position);

            // 设置用户头像
            loadAvatar(holder.avatar, item.getUserInfo());

            // 设置用户昵称
            if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
                holder.title.setText(item.getUserInfo().getNickName());
            } else {
                // Missing user info, a null nickname or an empty nickname all fall back to the
                // fixed anonymous label.
                holder.title.setText("匿名");
            }

            // 设置创建时间
            if (item.getCreateTime() != null) {
                String formattedTime = formatTimestamp(item.getCreateTime());
                holder.time.setText(formattedTime);
            } else {
                holder.time.setText("");
            }

            // 设置机构名称
            if (item.getAgencyName() != null) {
                holder.institution.setText("正在讨论：" + item.getAgencyName());
            } else {
                // The prefix stays even without a name, so the label keeps the same form on every
                // row.
                holder.institution.setText("正在讨论：");
            }

            // 设置内容 - 动态调整布局
            boolean hasContent = item.getContent() != null && !item.getContent().trim().isEmpty();
            // Content made only of whitespace counts as empty. The grid's anchor rule is rewritten
            // on every bind because holders are reused, and a row that last showed text would
            // otherwise keep the old anchor and margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageRecyclerView.getLayoutParams();
            
            if (hasContent) {
                holder.content.setText(item.getContent());
                holder.content.setVisibility(View.VISIBLE);
                // 有内容时，图片RecyclerView位于内容下方
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.BELOW, R.id.content);
                // Converts 6 dp to pixels using screen density; at density 2.0 this gives 12 px.
                int topMargin = (int) (6 * mContext.getResources().getDisplayMetrics().density);
                params.topMargin = topMargin;
            } else {
                holder.content.setText("");
                holder.content.setVisibility(View.GONE);
                // 无内容时，图片RecyclerView直接位于息评编号下方
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.BELOW, R.id.post_id);
                // Without text the gap is larger; 8 dp at density 3.0 gives 24 px.
                int topMargin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
                params.topMargin = topMargin;
            }
            // Reassigning the params makes the view lay out again with the changed rule and
            // margin.
            holder.imageRecyclerView.setLayoutParams(params);

            // 设置点赞数
            int likeCount = item.getLikeCount();
            // A count of zero or below shows no number, only the icon.
            if (likeCount > 0) {
                holder.thumb_up.setText(String.valueOf(likeCount));
            } else {
                holder.thumb_up.setText("");
            }

            // A liked post shows the filled icon with its tint cleared. An unliked post shows the
            // outline icon tinted grey. The tint must be reset each time because a reused row may
            // carry the other state.
            if (item.isLikeFlag()) {
                holder.thumb_up.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up2, 0, 0, 0);
                holder.thumb_up.setCompoundDrawableTintList(null);
            } else {
                holder.thumb_up.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up, 0, 0, 0);
                holder.thumb_up.setCompoundDrawableTintList(android.content.res.ColorStateList.valueOf(0xFF666666));
            }

            // 设置评论数
            holder.commentCount.setText(String.valueOf(item.getCommentCount()));

            // 处理图片显示
            setupImageDisplay(holder, item);

            // 设置点击监听
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The lambdas capture the item and the position from bind time, and those are
                    // what listeners receive.
                    onItemClickListener.onItemClick(item, position);
                }
            });

            // 设置更多按钮点击监听
            holder.more.setOnClickListener(v -> {
                showDiscussionOptionsDialog(item, position);
            });

            // 设置点赞按钮点击监听
            holder.thumb_up.setOnClickListener(v -> {
                if (onLikeClickListener != null) {
                    // The like flag is read at click time and passed on so the host can choose
                    // like or unlike. The adapter changes neither the flag nor the count itself.
                    onLikeClickListener.onLikeClick(item, position, item.isLikeFlag());
                }
            });

            // 设置息评编号点击监听
            holder.postIdLayout.setOnClickListener(v -> {
                if (onPostIdClickListener != null) {
                    onPostIdClickListener.onPostIdClick(item, position);
                }
            });
        }

    }
    /**
     * The dialog opens only when the context is an Activity; otherwise tapping "more" does
     * nothing. Copy and share are handled here, report is handed to onOptionClickListener, and
     * dismiss does nothing.
     */
    private void showDiscussionOptionsDialog(MessageResponse.DiscussionItem item, int position) {
        if (mContext instanceof Activity) {
            HomeDiscussionOptionsDialog dialog = new HomeDiscussionOptionsDialog();
            dialog.setOnOptionSelectedListener(new HomeDiscussionOptionsDialog.OnOptionSelectedListener() {
                @Override
                public void onCopySelected() {
                    // 复制内容到剪贴板
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("讨论内容", item.getContent());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onShareSelected() {
                    // 分享讨论
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The nickname plus a fixed suffix, or the anonymous label, is followed by the
                    // content, or by nothing when the content is null. For example, nickname "X"
                    // with content "hi" gives "X的讨论：hi".
                    String shareText = (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty() ? item.getUserInfo().getNickName() + "的讨论：" : "匿名的讨论：") + (item.getContent() != null ? item.getContent() : "");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser asks the user to pick a target app each time instead of using a
                    // default.
                    mContext.startActivity(Intent.createChooser(intent, "分享到"));
                }

                @Override
                public void onReportSelected() {
                    // 举报内容
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onReportClick(item, position);
                    }
                }

                @Override
                public void onDismissSelected() {
                }
            });
            // This cast is guarded by the instanceof check at the top of the method.
            dialog.show((Activity) mContext);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Views are looked up once per created holder and reused across binds. thumb_up is a TextView
     * whose compound drawable serves as the like button. postIdLayout is also the view the image
     * grid anchors to when there is no text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView title, time, institution, content, thumb_up, commentCount;
        android.widget.ImageView more, avatar;
        RecyclerView imageRecyclerView;
        RelativeLayout postIdLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            institution = itemView.findViewById(R.id.institution);
            content = itemView.findViewById(R.id.content);
            thumb_up = itemView.findViewById(R.id.thumbs_up);
            commentCount = itemView.findViewById(R.id.commentCount);
            more = itemView.findViewById(R.id.more);
            avatar = itemView.findViewById(R.id.img);
            imageRecyclerView = itemView.findViewById(R.id.image_recycler_view);
            postIdLayout = itemView.findViewById(R.id.post_id);
        }
    }

    // 点击事件接口
    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View v, int position, boolean isfolder);
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(MessageResponse.DiscussionItem item, int position);
    }

    // 选项点击事件接口
    public interface OnOptionClickListener {
        void onReportClick(MessageResponse.DiscussionItem item, int position);
    }

    // 点赞点击事件接口
    public interface OnLikeClickListener {
        void onLikeClick(MessageResponse.DiscussionItem item, int position, boolean currentLikeFlag);
    }

    // 息评编号点击事件接口
    public interface OnPostIdClickListener {
        void onPostIdClick(MessageResponse.DiscussionItem item, int position);
    }

    /**
     * An avatar path not starting with "http" gets a fixed image-host prefix. Glide crops the
     * image to a circle and shows the placeholder while loading and on error. Without an avatar,
     * the placeholder is set directly, which also replaces any image left on a reused row.
     */
    private void loadAvatar(android.widget.ImageView imageView, MessageResponse.UserInfo userInfo) {
        if (userInfo != null && userInfo.getAvatar() != null && !userInfo.getAvatar().isEmpty()) {
            String avatarUrl = userInfo.getAvatar();
            // 如果是相对路径，需要拼接完整的URL
            if (!avatarUrl.startsWith("http")) {
                avatarUrl = "https://img.example" + avatarUrl;
            }
            com.bumptech.glide.Glide.with(mContext)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.no_img);
        }
    }

    // 设置图片显示
    private void setupImageDisplay(ViewHolder holder, MessageResponse.DiscussionItem item) {
        // The grid is hidden when the item, its image list, or the list's contents are missing.
        // Otherwise a new image adapter and layout manager are attached on each bind. Any
        // exception hides the grid instead of breaking the row.
        try {
            // 调试信息
            android.util.Log.d("HomeDisAdapter", "setupImageDisplay: 开始设置图片显示");
            android.util.Log.d("HomeDisAdapter", "item: " + item);
            
            if (item == null) {
                android.util.Log.d("HomeDisAdapter", "item为null，隐藏图片RecyclerView");
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            if (item.getImageList() == null) {
                android.util.Log.d("HomeDisAdapter", "imageList为null，隐藏图片RecyclerView");
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            if (item.getImageList().isEmpty()) {
                android.util.Log.d("HomeDisAdapter", "imageList为空，隐藏图片RecyclerView");
                holder.imageRecyclerView.setVisibility(View.GONE);
                return;
            }
            
            android.util.Log.d("HomeDisAdapter", "图片数量: " + item.getImageList().size());

            // 显示图片RecyclerView
            android.util.Log.d("HomeDisAdapter", "显示图片RecyclerView");
            holder.imageRecyclerView.setVisibility(View.VISIBLE);

            // 创建图片适配器（无删除按钮）
            android.util.Log.d("HomeDisAdapter", "创建MessageImageAdapter");
            MessageImageAdapter messageImageAdapter = new MessageImageAdapter(mContext, item.getImageList());

            // 设置适配器
            holder.imageRecyclerView.setAdapter(messageImageAdapter);

            // 设置GridLayoutManager
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            // Three images per grid row.
            holder.imageRecyclerView.setLayoutManager(layoutManager);

            // 添加分割线
            if (holder.imageRecyclerView.getItemDecorationCount() == 0) {
                holder.imageRecyclerView.addItemDecoration(new com.brinodex.app.util.ImageItemDecoration(8));
            }

            // 设置点击监听器
            messageImageAdapter.setOnImageClickListener((imageItem, position) -> {
                // 跳转到图片预览页面
                if (mContext instanceof Activity) {
                    // Only non-empty URLs are collected, and the clicked image is matched by
                    // reference. "current" counts kept URLs only, so for [A, null, B] a tap on B
                    // gives 1, not 2. If the clicked image was skipped, "current" stays 0.
                    Intent intent = new Intent(mContext, com.brinodex.app.activity.ImageViewActivity.class);
                    // 将所有图片URL传递给预览页面
                    java.util.ArrayList<String> imageUrls = new java.util.ArrayList<>();
                    int current = 0;
                    for (MessageResponse.ImageItem img : item.getImageList()) {
                        if (img != null && img.getImageUrl() != null && !img.getImageUrl().isEmpty()) {
                            if (img == imageItem) {
                                current = imageUrls.size();
                            }
                            imageUrls.add(img.getImageUrl());
                        }
                    }
                    // No preview opens when no usable URL remains.
                    if (!imageUrls.isEmpty()) {
                        intent.putStringArrayListExtra("image_urls", imageUrls);
                        intent.putExtra("current_position", current);
                        mContext.startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            android.util.Log.e("HomeDisAdapter", "setupImageDisplay: 设置图片显示失败", e);
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
    }

    // 添加更新数据的方法，用于分页加载
    public void updateData(MessageResponse response) {
        // Appends a page. A response without a list is ignored, and the first page creates the
        // list if none exists.
        if (response != null && response.getData() != null && response.getData().getList() != null) {
            if (list == null) {
                list = new java.util.ArrayList<>();
            }
            list.addAll(response.getData().getList());
            notifyDataSetChanged();
        }
    }

    // 添加刷新数据的方法，用于下拉刷新
    public void refreshData(MessageResponse response) {
        if (response != null && response.getData() != null && response.getData().getList() != null) {
            // Replaces the list reference. A response without a list leaves the current rows as
            // they are.
            list = response.getData().getList();
            notifyDataSetChanged();
        }
    }

    // 检查点赞状态是否正在变化的方法
    public boolean isDiscussionLiking(Long discussionId) {
        // Used by the host to check whether a like is already in progress for this id.
        return likingDiscussionIds.contains(discussionId);
    }

    // 设置点赞状态变化标志的方法
    public void setDiscussionLiking(Long discussionId, boolean isLiking) {
        // Because this is a set, adding an id twice has no extra effect, and removing an absent id
        // does nothing.
        if (isLiking) {
            likingDiscussionIds.add(discussionId);
        } else {
            likingDiscussionIds.remove(discussionId);
        }
    }
}

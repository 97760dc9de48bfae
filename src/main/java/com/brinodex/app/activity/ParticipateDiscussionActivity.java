/*
 * Lets the user write a discussion post for one agency, made of trimmed text and up to nine
 * uploaded images, and publish it. Each image picked through the system picker is uploaded through
 * NetWorkManager, and each returned path is added to uploadedImageUrls. That one list is shared
 * with the preview grid adapter and is sent on publish. The upload, delete and publish outcomes
 * this screen reacts to come through callbacks registered on NetWorkManager in initData. The
 * publish button is enabled whenever there is non-blank text or at least one image. Each
 * authentication failure clears the token and returns to StartActivity.
 */
package com.brinodex.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.adapter.ImagePreviewAdapter;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.AddDiscussionInterfaces;
import com.brinodex.app.network.interfaces.DeleteImageInterfaces;
import com.brinodex.app.network.interfaces.UploadImageInterfaces;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与讨论页面
 */
public class ParticipateDiscussionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView publishButton;
    private ImageView emojiButton;
    private ImageView imageButton;
    private EditText contentEditText;
    private RecyclerView imagePreviewContainer;
    /**
     * Read from the Intent in initData; publishing is refused while it is null or empty.
     */
    private String agencyId;  // 机构ID
    private String institutionName;  // 机构名称
    /**
     * Server paths of the uploaded images, in the order their uploads succeeded. This same list
     * instance is handed to the preview adapter and to addDiscussion.
     */
    private List<String> uploadedImageUrls = new ArrayList<>();  // 已上传的图片URL列表
    private ImagePreviewAdapter imagePreviewAdapter;  // 图片预览适配器
    /**
     * One dialog instance shared by uploads and publishing. It is shown before each request and
     * dismissed in the matching callbacks.
     */
    private LoadingDialog loadingDialog;  // 加载对话框
    /**
     * Upper bound on the trimmed text length as counted by String.length, so an emoji outside the
     * Basic Multilingual Plane counts as two.
     */
    private static final int MAX_WORD_COUNT = 500;  // 最大字数限制

    
    // 图片选择结果回调
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Registering the launcher as a field initializer meets the AndroidX rule that
                // registration happen before the activity is started. A cancelled pick, or one
                // without data, changes nothing.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // With multiple selection the URIs come in ClipData, while a single pick may
                    // come only through getData, so both are checked.
                    if (data.getClipData() != null) {
                        // 支持多选
                        android.content.ClipData clipData = data.getClipData();
                        // The whole batch is rejected if it would pass nine. With 4 images already
                        // uploaded, picking 6 gives 10 and nothing is uploaded, while picking 5
                        // uploads all 5.
                        int count = clipData.getItemCount();
                        
                        // 检查是否会超过9张限制
                        if (uploadedImageUrls.size() + count > 9) {
                            ToastUtils.showCustomToast(this, "最多只能上传9张图片，当前已有" + uploadedImageUrls.size() + "张");
                            return;
                        }
                        
                        for (int i = 0; i < count; i++) {
                            android.net.Uri imageUri = clipData.getItemAt(i).getUri();
                            if (imageUri != null) {
                                // Each URI starts its own upload and shows the same loading dialog
                                // again, so several uploads can be in flight while one dialog is
                                // showing.
                                handleSelectedImage(imageUri);
                            }
                        }
                    } else if (data.getData() != null) {
                        // 单选
                        android.net.Uri imageUri = data.getData();
                        
                        // 检查是否已达到9张限制
                        if (uploadedImageUrls.size() >= 9) {
                            ToastUtils.showCustomToast(this, "最多只能上传9张图片");
                            return;
                        }
                        
                        handleSelectedImage(imageUri);
                    }
                }
            }
    );
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_participate_discussion);
    }

    @Override
    protected void initView() {
        // 返回按钮
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // 标题
        titleText = findViewById(R.id.title_text);

        // 发布按钮
        publishButton = findViewById(R.id.publish_button);
        publishButton.setOnClickListener(this);

        // 输入框
        contentEditText = findViewById(R.id.content_edit_text);
        // 监听文本变化，控制发布按钮的状态
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit so the button follows the text as it is typed.
                updatePublishButtonState();
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 初始状态：禁用发布按钮
        updatePublishButtonState();
        
        // 表情按钮
        emojiButton = findViewById(R.id.emoji_button);
        emojiButton.setOnClickListener(this);
        
        // 图片按钮
        imageButton = findViewById(R.id.image_button);
        imageButton.setOnClickListener(this);
        
        // 图片预览RecyclerView
        imagePreviewContainer = findViewById(R.id.image_preview_container);
        // Previews are laid out three per row, so nine images fill three rows.
        imagePreviewContainer.setLayoutManager(new GridLayoutManager(this, 3));
        
        // 初始化图片预览适配器
        imagePreviewAdapter = new ImagePreviewAdapter(this, uploadedImageUrls, new ImagePreviewAdapter.OnImageDeleteListener() {
            // Deletion asks for confirmation first. On confirm, the server delete is requested and
            // the path is removed from the local list at once, without waiting for the delete
            // callback. The grid and publish button are then refreshed, and the grid is hidden
            // once the list is empty.
            @Override
            public void onImageDelete(String imageUrl, int position) {
                // 显示确认对话框
                new AlertDialog.Builder(ParticipateDiscussionActivity.this)
                        .setTitle("确认删除")
                        .setMessage("确定要删除这张图片吗？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // 执行删除（传递完整URL）
                            NetWorkManager.deleteDiscussionImage(imageUrl);
                            // 从列表中移除
                            uploadedImageUrls.remove(imageUrl);
                            // 更新适配器
                            imagePreviewAdapter.updateData(uploadedImageUrls);
                            // 更新发布按钮状态
                            updatePublishButtonState();
                            // 如果列表为空，隐藏预览容器
                            if (uploadedImageUrls.isEmpty()) {
                                imagePreviewContainer.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        imagePreviewContainer.setAdapter(imagePreviewAdapter);
    }

    @Override
    protected void initData() {
        // 获取传递的机构id和机构名称
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent. A missing name keeps the layout's default title, and a
            // missing agencyId only blocks publishing later.
            agencyId = intent.getStringExtra("agencyId");
            institutionName = intent.getStringExtra("institution_name");
        }
        
        // 如果获取到机构名称，设置给标题文本
        if (institutionName != null && !institutionName.isEmpty()) {
            titleText.setText("讨论 " + institutionName);
        }
        
        // 初始化加载对话框
        loadingDialog = new LoadingDialog(this);
        
        // 设置添加讨论回调接口
        NetWorkManager.setAddDiscussionInterfaces(new AddDiscussionInterfaces() {
            // Publishing succeeded: the launching screen gets RESULT_OK and this one closes.
            @Override
            public void onSuccess(String message) {
                // 关闭加载对话框
                loadingDialog.dismiss();
                // 显示成功提示
                ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, message);
                // 设置结果码
                setResult(RESULT_OK);
                // 返回上一页面
                finish();
            }

            // The error code arrives as a string. Only an exact match with the string form of the
            // authentication-failure code takes the logout path, so Integer.valueOf below parses
            // only that code.
            @Override
            public void onFail(String errCode) {
                // 关闭加载对话框
                loadingDialog.dismiss();
                // 处理失败情况
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    // Token无效，跳转到登录页面
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, 
                            ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    
                    Intent loginIntent = new Intent(ParticipateDiscussionActivity.this, StartActivity.class);
                    // CLEAR_TOP with NEW_TASK brings StartActivity forward and clears the
                    // activities above it if it is already in the task. This screen is finished as
                    // well.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();
                } else {
                    // Any other failure keeps the screen open with its text and images, so
                    // publishing can be tried again.
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, "发布失败：" + errCode);
                }
            }
        });
        
        // 设置删除图片回调接口
        NetWorkManager.setDeleteImageInterfaces(new DeleteImageInterfaces() {
            // The path was already dropped locally when the deletion was confirmed, so success
            // only shows the server message.
            @Override
            public void onSuccess(String message) {
                // 显示删除结果提示
                ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, message);
                // 列表已在确认删除时移除
            }

            @Override
            public void onFail(String errCode) {
                // 处理失败情况
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    // Token无效，跳转到登录页面
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, 
                            ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    
                    Intent loginIntent = new Intent(ParticipateDiscussionActivity.this, StartActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    // Same logout path as the publish callback; no loading dialog is involved,
                    // since deletes never show one.
                    finish();
                } else {
                    // 删除失败时，显示"删除失败"
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, "删除失败：" + errCode);
                }
            }
        });
        
        // 设置上传图片回调接口
        NetWorkManager.setUploadImageInterfaces(new UploadImageInterfaces() {
            // Each successful upload adds one path. The limit is checked again because uploads
            // from one batch can finish after other images were added. A path that arrives while
            // nine are already held is dropped with a notice.
            @Override
            public void onSuccess(String imagePath) {
                // 关闭加载对话框
                loadingDialog.dismiss();
                
                // 检查当前图片数量
                if (uploadedImageUrls.size() >= 9) {
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, "图片数量已达上限");
                    return;
                }
                
                // 添加图片到列表
                uploadedImageUrls.add(imagePath);
                
                // 更新适配器，显示预览
                imagePreviewContainer.setVisibility(View.VISIBLE);
                // The grid is made visible before the adapter is refreshed, because it is hidden
                // whenever the list empties.
                imagePreviewAdapter.updateData(uploadedImageUrls);
                
                // 更新发布按钮状态
                updatePublishButtonState();
            }

            @Override
            public void onFail(String errCode) {
                // 关闭加载对话框
                loadingDialog.dismiss();

                // 处理失败情况
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    // Token无效，跳转到登录页面
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, 
                            ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    
                    Intent loginIntent = new Intent(ParticipateDiscussionActivity.this, StartActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();
                } else {
                    ToastUtils.showCustomToast(ParticipateDiscussionActivity.this, "图片上传失败：" + errCode);
                }
            }
        });
    }

    /**
     * 显示Emoji选择器
     */
    private void showEmojiPicker() {
        // Builds a bottom-anchored, full-width emoji sheet whose window background is transparent.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.emoji_picker_layout);
        
        // 设置对话框窗口属性
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        
        // 初始化所有emoji项点击事件
        int[] emojiIds = {
            R.id.emoji_1, R.id.emoji_2, R.id.emoji_3, R.id.emoji_4,
            R.id.emoji_5, R.id.emoji_6, R.id.emoji_7, R.id.emoji_8,
            R.id.emoji_9, R.id.emoji_10, R.id.emoji_11, R.id.emoji_12,
            R.id.emoji_13, R.id.emoji_14, R.id.emoji_15, R.id.emoji_16
        };
        
        // emojis[i] is the text inserted by the view emojiIds[i], so both arrays must keep the
        // same order and the same length of 16.
        String[] emojis = {
            "😀", "😂", "😍", "🤔",
            "👍", "👎", "❤️", "💔",
            "😭", "😡", "🎉", "🔥",
            "💯", "✨", "🚀", "💪"
        };
        
        for (int i = 0; i < emojiIds.length; i++) {
            TextView emojiView = dialog.findViewById(emojiIds[i]);
            final String emoji = emojis[i];
            // Each tap inserts one emoji and closes the dialog, so choosing another means opening
            // the sheet again.
            emojiView.setOnClickListener(v -> {
                insertEmoji(emoji);
                dialog.dismiss();
            });
        }
        
        // 取消按钮
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        
        dialog.show();
    }
    
    /**
     * 在输入框光标位置插入emoji
     */
    private void insertEmoji(String emoji) {
        // The emoji goes in at the selection start without replacing text, and the cursor moves
        // past its UTF-16 length. At position 5, inserting a two-char emoji leaves the cursor at
        // 7.
        int cursorPosition = contentEditText.getSelectionStart();
        contentEditText.getText().insert(cursorPosition, emoji);
        contentEditText.setSelection(cursorPosition + emoji.length());
    }
    
    /**
     * 选择图片
     */
    private void selectImage() {
        // 检查是否已达到9张限制
        if (uploadedImageUrls.size() >= 9) {
            // Checked before opening the picker. The picker result is checked again, because the
            // number of images picked is only known then.
            ToastUtils.showCustomToast(this, "最多只能上传9张图片");
            return;
        }
        
        // 打开图片选择器（支持多选）
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE requests multi-select. Whether ClipData or a single data URI comes
        // back depends on the picker app, which is why the result handler checks both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imagePickerLauncher.launch(intent);
    }
    
    /**
     * 处理选中的图片
     */
    private void handleSelectedImage(android.net.Uri imageUri) {
        // 显示加载对话框
        loadingDialog.show();
        
        // 上传图片
        NetWorkManager.uploadDiscussionImage(imageUri);
    }
    
    /**
     * 将dp转换为px
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 更新发布按钮状态
     * 输入框有文字或已上传图片时可点击，否则不可点击
     */
    private void updatePublishButtonState() {
        // 检查输入框是否有文字
        boolean hasText = contentEditText != null && 
                         contentEditText.getText() != null && 
                         contentEditText.getText().toString().trim().length() > 0;
        
        // 检查是否有已上传的图片
        boolean hasImages = uploadedImageUrls != null && !uploadedImageUrls.isEmpty();
        
        // 如果输入框有内容或已上传图片，按钮可点击；否则不可点击
        boolean canPublish = hasText || hasImages;
        
        // 设置按钮状态
        publishButton.setEnabled(canPublish);
        // Whitespace-only text counts as empty, as in publishDiscussion, so the button state
        // agrees with the publish check.
        publishButton.setClickable(canPublish);
    }
    
    /**
     * 发布讨论
     */
    private void publishDiscussion() {
        // 获取输入内容
        String content = contentEditText.getText() != null ?
                        contentEditText.getText().toString().trim() : "";

        // 校验内容和图片不能同时为空
        boolean hasImages = uploadedImageUrls != null && !uploadedImageUrls.isEmpty();
        // Checks run in order: empty post, then length, then agency id. The first failure shows
        // its message and nothing is sent. When all pass, the shared list of image paths goes to
        // addDiscussion as it is.
        if (content.isEmpty() && !hasImages) {
            ToastUtils.showCustomToast(this, "请输入讨论内容或上传图片");
            return;
        }

        // 校验字数是否超过限制（仅在有内容时校验）
        if (!content.isEmpty() && content.length() > MAX_WORD_COUNT) {
            // Length is counted after trimming: 505 chars with 10 spaces at the ends become 495
            // and pass.
            ToastUtils.showCustomToast(this, "内容长度不能超过" + MAX_WORD_COUNT + "字");
            return;
        }

        // 检查机构ID是否存在
        if (agencyId == null || agencyId.isEmpty()) {
            ToastUtils.showCustomToast(this, "机构信息获取失败");
            return;
        }

        // 显示加载动画
        loadingDialog.show();

        // 调用添加讨论接口，直接传递图片URL数组
        NetWorkManager.addDiscussion(agencyId, content, uploadedImageUrls);
    }
    
    @Override
    public void onClick(View view) {
        // Dispatches by view id; all four buttons share this activity as their listener.
        int viewId = view.getId();
        
        if (viewId == R.id.back_button) {
            finish();
        } else if (viewId == R.id.publish_button) {
            publishDiscussion();
        } else if (viewId == R.id.emoji_button) {
            showEmojiPicker();
        } else if (viewId == R.id.image_button) {
            selectImage();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear pending Glide requests for the preview list
        if (imagePreviewContainer != null && !isFinishing() && !isDestroyed()) {
            // Clears Glide requests tied to the preview grid, and only when the grid was bound and
            // the activity is neither finishing nor reported destroyed.
            Glide.with(this).clear(imagePreviewContainer);
        }
    }
}

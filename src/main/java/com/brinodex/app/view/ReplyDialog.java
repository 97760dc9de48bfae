/*
 * Shows a bottom sheet for writing a reply of up to 500 characters and hands the trimmed text to
 * an OnReplyListener. show builds the Dialog and initView wires its views; the emoji picker and
 * the image picker both insert text at the cursor of the same EditText. Image picking goes through
 * the host Activity's result, so that Activity must pass its onActivityResult arguments to
 * handleImageResult. bottomDialog doubles as the is-showing flag: it is cleared on dismiss and on
 * cancel, which lets show run again.
 */
package com.brinodex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.R;

public class ReplyDialog {
    private Dialog bottomDialog;
    private EditText replyContentEdit;
    private TextView wordCount;
    /**
     * Optional; submit still closes the sheet when it is null.
     */
    private OnReplyListener listener;

    /**
     * Limit in Java chars (UTF-16 units), so an emoji such as 😀 counts as 2.
     */
    private static final int MAX_WORD_COUNT = 500;

    public interface OnReplyListener {
        void onReplySubmit(String content, String imagePath);
    }

    /**
     * Returns this so it can be chained before show.
     */
    public ReplyDialog setOnReplyListener(OnReplyListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        // Does nothing while a sheet is already up or the activity is finishing.
        if (bottomDialog != null || activity.isFinishing()) return;
        bottomDialog = new Dialog(activity, R.style.BottomDialogStyle);
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the width is set on the window below instead.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.reply_dialog_layout, null);

        // 初始化视图
        initView(contentView, activity);

        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setCancelable(true);
        // A sheet closed by touching outside or by back clears the field too, as dismiss() does.
        bottomDialog.setOnCancelListener(dialog -> bottomDialog = null);

        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Window attributes are changed after show(): the current attributes are read back and set
        // again with full width and content height.
        bottomDialog.show();

        // 设置全屏宽度
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initView(View contentView, Activity activity) {
        ImageView closeButton = contentView.findViewById(R.id.close_button);
        replyContentEdit = contentView.findViewById(R.id.reply_content_edit);
        wordCount = contentView.findViewById(R.id.word_count);
        ImageView emojiButton = contentView.findViewById(R.id.emoji_button);
        ImageView imageButton = contentView.findViewById(R.id.image_button);
        TextView confirmButton = contentView.findViewById(R.id.confirm_button);

        // 关闭按钮
        closeButton.setOnClickListener(v -> dismiss());

        // 输入内容监听
        replyContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts untrimmed characters while submit checks the trimmed text, so leading or
                // trailing spaces can disable the button even when the trimmed text would fit.
                int length = s.length();
                wordCount.setText(length + "/" + MAX_WORD_COUNT);

                // 更新确认按钮状态
                if (length > MAX_WORD_COUNT) {
                    confirmButton.setEnabled(false);
                    confirmButton.setAlpha(0.5f);
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setAlpha(1f);
                }
            }
        });

        // 表情按钮
        emojiButton.setOnClickListener(v -> showEmojiPicker(activity));

        // 图片按钮
        imageButton.setOnClickListener(v -> selectImage(activity));

        // 确认按钮
        confirmButton.setOnClickListener(v -> {
            // Whitespace-only input counts as empty and shows a toast without closing the sheet.
            String content = replyContentEdit.getText().toString().trim();
            if (content.isEmpty()) {
                ToastUtils.showCustomToast(activity, "请输入回复内容");
                return;
            }

            if (content.length() > MAX_WORD_COUNT) {
                ToastUtils.showCustomToast(activity, "内容长度不能超过" + MAX_WORD_COUNT + "字");
                return;
            }

            // The listener runs before the sheet closes.
            if (listener != null) {
                listener.onReplySubmit(content, null);
            }
            dismiss();
        });
    }

    private void showEmojiPicker(Activity activity) {
        // A new picker dialog is built on each tap of the emoji button.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.emoji_picker_layout);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // 1. 把 id 和对应的 emoji 字符串一起放到数组里
        final int[]  emojiIds = {
                R.id.emoji_1, R.id.emoji_2, R.id.emoji_3, R.id.emoji_4,
                R.id.emoji_5, R.id.emoji_6, R.id.emoji_7, R.id.emoji_8,
                R.id.emoji_9, R.id.emoji_10, R.id.emoji_11, R.id.emoji_12,
                R.id.emoji_13, R.id.emoji_14, R.id.emoji_15, R.id.emoji_16
        };
        // Paired with emojiIds by index, so both arrays must keep the same length and order.
        final String[] emojis = {
                "😀","😂","😍","🤔","👍","👎","❤️","💔",
                "😭","😡","🎉","🔥","💯","✨","🚀","💪"
        };

        // 2. 遍历时，用一次 findViewById，然后把那一份 TextView 的引用传进 lambda
        for (int i = 0; i < emojiIds.length; i++) {
            TextView emojiView = dialog.findViewById(emojiIds[i]);
            String emoji = emojis[i];
            // Each tap inserts its emoji and closes only the picker; the reply sheet stays open.
            emojiView.setOnClickListener(v -> {
                insertEmoji(emoji);
                dialog.dismiss();
            });
        }

        // 3. 取消按钮
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void insertEmoji(String emoji) {
        // Inserts at the selection start without replacing selected text, then moves the cursor
        // past the inserted chars, e.g. 2 for 😀.
        int start = replyContentEdit.getSelectionStart();
        replyContentEdit.getText().insert(start, emoji);
        replyContentEdit.setSelection(start + emoji.length());
    }

    private void selectImage(Activity activity) {
        // 跳转到系统图片选择器
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        try {
            // Request code 1001 must match the check in handleImageResult; if the picker cannot
            // start, only a toast is shown.
            activity.startActivityForResult(intent, 1001);
        } catch (Exception e) {
            ToastUtils.showCustomToast(activity, "无法打开图片选择器");
        }
    }

    // 在Activity的onActivityResult中调用此方法处理图片选择结果
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled picks and results without a Uri.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                handleSelectedImage(uri);
            }
        }
    }

    /**
     * Takes its Context from bottomDialog, so this must run while the sheet is still showing.
     */
    private void handleSelectedImage(android.net.Uri uri) {
        // 提示已选择的图片
        ToastUtils.showCustomToast(bottomDialog.getContext(), "已选择图片: " + uri.getPath());

        // 在输入框中插入图片标记
        insertImageMark(uri.getPath());
    }

    /**
     * Inserts only a fixed text mark at the cursor; its characters count toward the 500 limit.
     */
    private void insertImageMark(String imagePath) {
        // 在输入框中插入图片标记
        int start = replyContentEdit.getSelectionStart();
        String imageMark = "[图片]";
        replyContentEdit.getText().insert(start, imageMark);
        replyContentEdit.setSelection(start + imageMark.length());
    }

    /**
     * The null check lets close, submit and cancel all reach this without dismissing twice.
     */
    private void dismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }
}

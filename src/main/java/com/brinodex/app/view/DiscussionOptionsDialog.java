package com.brinodex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinodex.app.R;

/**
 * Bottom sheet with 分享 / 复制 / 举报 / 取消 / 关闭. Each row calls its callback and closes the sheet.
 */
public class DiscussionOptionsDialog {
    private Dialog bottomDialog;
    private OnOptionSelectedListener listener;

    public interface OnOptionSelectedListener {
        void onShareSelected();

        void onCopySelected();

        void onReportSelected();

        void onCancelSelected();

        void onDismissSelected();
    }

    public DiscussionOptionsDialog setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        if (activity.isFinishing()) return;
        bottomDialog = new Dialog(activity, R.style.BottomDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.discussion_options_dialog, null);
        contentView.findViewById(R.id.tv_share).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onShareSelected();
        });
        contentView.findViewById(R.id.tv_copy).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCopySelected();
        });
        contentView.findViewById(R.id.tv_report).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onReportSelected();
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancelSelected();
        });
        contentView.findViewById(R.id.tv_dismiss).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onDismissSelected();
        });

        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);

        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        bottomDialog.show();

        // 设置全屏宽度
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void dismiss() {
        bottomDialog.dismiss();
    }
}

/*
 * Shows bottom-sheet dialogs made of clickable rows, and holds the two static helpers that
 * GenderBottomDialog, HomeDiscussionOptionsDialog and MigrateDialog reuse: showSheet wires row ids
 * to actions, and showAtBottom does the window setup. The listener set here receives the five row
 * callbacks.
 */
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
 * Bottom sheet with 分享 / 复制 / 举报 / 取消 / 关闭. Each row closes the sheet and calls its callback.
 */
public class DiscussionOptionsDialog {
    private OnOptionSelectedListener listener;

    public interface OnOptionSelectedListener {
        void onShareSelected();

        void onCopySelected();

        void onReportSelected();

        void onCancelSelected();

        void onDismissSelected();
    }

    /**
     * Returns this so that the setter can be chained before show.
     */
    public DiscussionOptionsDialog setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        // The listener must be set before show, because the method references bind to it here and
        // a null listener throws at this point.
        showSheet(activity, R.layout.discussion_options_dialog,
                new int[]{R.id.tv_share, R.id.tv_copy, R.id.tv_report, R.id.tv_cancel, R.id.tv_dismiss},
                listener::onShareSelected, listener::onCopySelected, listener::onReportSelected,
                listener::onCancelSelected, listener::onDismissSelected);
    }

    /**
     * Shows the layout as a full-width sheet at the bottom; the row rowIds[i] closes it and runs actions[i].
     */
    static void showSheet(Activity activity, int layout, int[] rowIds, Runnable... actions) {
        if (activity.isFinishing()) return;
        View contentView = LayoutInflater.from(activity).inflate(layout, null);
        Dialog bottomDialog = showAtBottom(activity, contentView);
        // rowIds and actions are paired by index, so actions needs at least as many entries as
        // rowIds, and every id must exist in the layout.
        for (int i = 0; i < rowIds.length; i++) {
            Runnable action = actions[i];
            contentView.findViewById(rowIds[i]).setOnClickListener(v -> {
                // For every row, cancel included, the sheet is dismissed before the action runs.
                bottomDialog.dismiss();
                action.run();
            });
        }
    }

    /**
     * Shows the view in a full-width dialog at the bottom that a touch outside closes.
     */
    static Dialog showAtBottom(Activity activity, View contentView) {
        Dialog bottomDialog = new Dialog(activity, R.style.BottomDialogStyle);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);

        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The size is set after show() and pushed with setAttributes, with the decor padding
        // zeroed so that the sheet spans the full screen width.
        bottomDialog.show();

        // 设置全屏宽度
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return bottomDialog;
    }
}

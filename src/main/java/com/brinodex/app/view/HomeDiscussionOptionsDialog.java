/*
 * Shows a four-row bottom sheet through DiscussionOptionsDialog.showSheet, with no cancel row, and
 * forwards each tap to the listener.
 */
package com.brinodex.app.view;

import android.app.Activity;

import com.brinodex.app.R;

/**
 * Bottom sheet with 分享 / 复制 / 举报 / 关闭. Each row closes the sheet and calls its callback.
 */
public class HomeDiscussionOptionsDialog {
    private OnOptionSelectedListener listener;

    public interface OnOptionSelectedListener {
        void onShareSelected();

        void onCopySelected();

        void onReportSelected();

        void onDismissSelected();
    }

    public HomeDiscussionOptionsDialog setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        // The listener must be set before show, because the method references bind to it here and
        // a null listener throws. Row ids and actions are matched by position.
        DiscussionOptionsDialog.showSheet(activity, R.layout.home_discussion_options_dialog,
                new int[]{R.id.tv_share, R.id.tv_copy, R.id.tv_report, R.id.tv_dismiss},
                listener::onShareSelected, listener::onCopySelected, listener::onReportSelected,
                listener::onDismissSelected);
    }
}

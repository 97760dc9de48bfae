/*
 * Shows download progress as a bar plus percentage text in a titleless dialog that neither the
 * back key nor an outside touch can close, so the caller must dismiss it.
 */
package com.brinodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinodex.app.R;

/**
 * 安装包下载进度框，下载完成或失败前不可取消
 */
public class DownloadProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView tvProgress;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_progress_dialog);
        setCancelable(false);
        progressBar = findViewById(R.id.progressBar);
        tvProgress = findViewById(R.id.tvProgress);
    }

    public void setProgress(int progress) {
        // An unknown content length gives a negative value from the caller.
        int value = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(value);
        tvProgress.setText(value + "%");
    }
}

/*
 * Shows an app-update prompt built from one version record. Title and release notes fall back to
 * fixed Chinese text when missing or empty. A force flag of 1 makes the dialog non-cancelable and
 * hides the cancel button. Each button reports to an optional listener and then dismisses.
 */
package com.brinodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.bean.AppVersionBean;

/**
 * All views are filled in by the constructor, so the version data must be non-null when the dialog
 * is built.
 */
public class UpdateDialog extends Dialog {
    private AppVersionBean.AppVersionData versionData;
    private OnUpdateListener listener;

    public interface OnUpdateListener {
        void onConfirmUpdate();
        void onCancelUpdate();
    }

    /**
     * With no listener, both buttons only dismiss the dialog.
     */
    public UpdateDialog(Context context, AppVersionBean.AppVersionData data) {
        super(context);
        this.versionData = data;
        initView();
    }

    public UpdateDialog(Context context, AppVersionBean.AppVersionData data, OnUpdateListener listener) {
        super(context);
        this.versionData = data;
        this.listener = listener;
        initView();
    }

    private void initView() {
        setContentView(R.layout.update_dialog_layout);

        // 强制更新时不可取消
        boolean isForceUpdate = versionData.getForceFlag() == 1;
        // Only the back key depends on the flag. Outside touches never cancel, in either mode.
        setCancelable(!isForceUpdate);
        setCanceledOnTouchOutside(false);

        // 获取视图
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvVersionInfo = findViewById(R.id.tvVersionInfo);
        TextView tvUpdateContent = findViewById(R.id.tvUpdateContent);
        TextView btnCancel = findViewById(R.id.btnCancel);
        TextView btnUpdate = findViewById(R.id.btnUpdate);

        // 设置数据
        if (versionData.getUpdateTitle() != null && !versionData.getUpdateTitle().isEmpty()) {
            tvTitle.setText(versionData.getUpdateTitle());
        } else {
            tvTitle.setText("发现新版本");
        }

        // The version name is shown with a "v" prefix, so a name of 2.1.0 shows as v2.1.0.
        tvVersionInfo.setText("v" + versionData.getVersionName());

        if (versionData.getUpdateContent() != null && !versionData.getUpdateContent().isEmpty()) {
            tvUpdateContent.setText(versionData.getUpdateContent());
        } else {
            tvUpdateContent.setText("发现新版本，建议更新");
        }

        // 强制更新时隐藏取消按钮
        if (isForceUpdate) {
            // In forced mode the update button is the only visible way to close the dialog.
            btnCancel.setVisibility(View.GONE);
            btnUpdate.setText("立即更新");
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }

        // 设置点击事件
        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelUpdate();
            }
            dismiss();
        });

        // The listener runs before dismiss, so the dialog is still showing while it runs.
        btnUpdate.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmUpdate();
            }
            dismiss();
        });
    }
}

/*
 * Shows a spinner on a transparent background in a dialog that only dismiss() closes, and ignores
 * show and dismiss while its activity is going away.
 */
package com.brinodex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 请求期间显示的加载框
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept so that show and dismiss can check the activity's state.
     */
    private final Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(new ProgressBar(context));
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        // A finishing activity gets no dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Once the activity is destroyed, dismiss is skipped.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        super.dismiss();
    }
}

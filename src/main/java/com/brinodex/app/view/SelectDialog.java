/*
 * Confirmation dialog that shows a message, calls onConfirmLogout when confirm is tapped and then
 * closes; cancel only closes.
 */
package com.brinodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinodex.app.R;

public class SelectDialog extends Dialog {

    private OnLogoutListener listener;

    /**
     * Without a listener, confirm only closes the dialog.
     */
    public SelectDialog(Context context, String title) {
        super(context);
        initView(title);
    }


    public SelectDialog(Context context, String title, OnLogoutListener listener) {
        super(context);
        this.listener = listener;
        initView(title);
    }

    private void initView(String title) {
        setContentView(R.layout.select_dialog_layout);
        // Not cancelable, so back does not close it; only the two buttons do.
        setCancelable(false);
        TextView btnCancel = findViewById(R.id.btnCancel);
        TextView btnConfirm = findViewById(R.id.btnConfirm);
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(title);

        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmLogout();
            }
            dismiss();
        });
    }

    public interface OnLogoutListener {
        void onConfirmLogout();
    }
}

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
 * 底部性别选择：选中后回调性别编码（"0" 男，"1" 女，"2" 保密）并关闭。
 */
public class GenderBottomDialog {
    private Dialog bottomDialog;
    private OnGenderSelectedListener listener;

    public interface OnGenderSelectedListener {
        void onGenderSelected(String selectedGender);
    }

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (activity.isFinishing()) return;
        bottomDialog = new Dialog(activity, R.style.BottomDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_menu_gender, null);

        contentView.findViewById(R.id.tv_male).setOnClickListener(v -> select("0"));
        contentView.findViewById(R.id.tv_female).setOnClickListener(v -> select("1"));
        contentView.findViewById(R.id.tv_secret).setOnClickListener(v -> select("2"));
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> bottomDialog.dismiss());

        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setCancelable(true);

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

    private void select(String gender) {
        bottomDialog.dismiss();
        if (listener != null) {
            listener.onGenderSelected(gender);
        }
    }
}

/*
 * Shows the shared bottom sheet with four gender rows and forwards the chosen code to the
 * listener.
 */
package com.brinodex.app.view;

import android.app.Activity;

import com.brinodex.app.R;

/**
 * 底部性别选择：选中后回调性别编码（"0" 男，"1" 女，"2" 保密）并关闭。
 */
public class GenderBottomDialog {
    private OnGenderSelectedListener listener;

    public interface OnGenderSelectedListener {
        void onGenderSelected(String selectedGender);
    }

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // The cancel row runs an empty action, so it only closes the sheet.
        DiscussionOptionsDialog.showSheet(activity, R.layout.bottom_menu_gender,
                new int[]{R.id.tv_male, R.id.tv_female, R.id.tv_secret, R.id.tv_cancel},
                () -> select("0"), () -> select("1"), () -> select("2"), () -> { });
    }

    private void select(String gender) {
        // With no listener set, a choice just closes the sheet.
        if (listener != null) {
            listener.onGenderSelected(gender);
        }
    }
}

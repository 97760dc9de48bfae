/*
 * Gives every screen a fixed start-up sequence. onCreate first paints the status bar, then lets
 * the subclass set its layout, look up its views and finally load data.
 */
package com.brinodex.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Base of the app's screens: onCreate runs setStatusBarWhite, initContentView, initView and
 * initData, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags can be set before any layout exists. initView runs after
        // initContentView so that findViewById has a layout to search, and initData runs last so
        // that its listeners and text have views to attach to.
        setStatusBarWhite();
        initContentView();
        initView();
        initData();
    }

    protected abstract void initContentView();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 白色状态栏，深色图标
     */
    protected void setStatusBarWhite() {
        // setStatusBarColor only takes effect when the translucent-status flag is cleared and the
        // window draws the system bar backgrounds, so both flags are set first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.WHITE);
        // Light-status-bar appearance switches the bar's icons to dark, which keeps them visible
        // on the white colour set just above.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }
}

/*
 * Shows the headset screen layout; it adds no views, listeners or data of its own.
 */
package com.brinodex.app.activity.mine;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;

/**
 * 耳机
 */
public class HeadsetActivity extends BaseActivity {
    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_headset_activity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}

/*
 * Shows the identity layout; its only behaviour is closing the screen from the back image.
 */
package com.brinodex.app.activity.mine;

import android.view.View;
import android.widget.ImageView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;

/**
 * 身份页面
 */
public class IdentityActivity extends BaseActivity {

    private ImageView back;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_identity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        // Relies on initView having found the back view first; otherwise this call would hit a
        // null field.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

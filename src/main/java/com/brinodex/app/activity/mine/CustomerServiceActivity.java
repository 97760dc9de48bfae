/*
 * Shows a fixed customer-service layout whose only wired control is the back arrow, which finishes
 * the activity; initData has no work, so nothing is loaded or fetched.
 */
package com.brinodex.app.activity.mine;

import android.view.View;
import android.widget.ImageView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;

public class CustomerServiceActivity extends BaseActivity {

    private ImageView backButton;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_customer_service);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}

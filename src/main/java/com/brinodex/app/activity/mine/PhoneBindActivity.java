package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.bean.UserBean;

/**
 * Shows the mobile number from the cached UserBean, if any, and opens VerifyActivity to replace it.
 */
public class PhoneBindActivity extends BaseActivity {
    private ImageView replace_btn, back;
    private TextView phone_number;

    @Override
    protected void initContentView() {
        setContentView(R.layout.phone_bind_activity);
    }


    @Override
    protected void initView() {
        replace_btn = findViewById(R.id.replace_btn);
        phone_number = findViewById(R.id.phone_number);
        back = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        // 从AppContext获取UserBean并显示手机号
        UserBean userBean = AppContext.getInstance().getUserBean();
        // Without a cached user (e.g. after the process was recreated) the number stays blank.
        if (userBean != null) {
            phone_number.setText(userBean.getMobile());
        }
        replace_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneBindActivity.this, VerifyActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

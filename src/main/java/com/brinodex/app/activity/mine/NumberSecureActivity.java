/*
 * Account-security screen whose rl_1 row opens LogoutActivity and whose back arrow closes it.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;

public class NumberSecureActivity extends BaseActivity {
    private RelativeLayout rl_1;
    private ImageView back;

    @Override
    protected void initContentView() {
        setContentView(R.layout.number_secure_activity);
    }

    @Override
    protected void initView() {
        rl_1=findViewById(R.id.rl_1);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LogoutActivity is pushed on top of this screen, so this one stays in the back
                // stack and shows again when that screen finishes.
                Intent intent = new Intent(NumberSecureActivity.this, LogoutActivity.class);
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

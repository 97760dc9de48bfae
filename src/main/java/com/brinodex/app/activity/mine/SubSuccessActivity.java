/*
 * Final confirmation screen whose only action, next, returns to StartActivity and closes this
 * screen.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;

public class SubSuccessActivity extends BaseActivity {
    private ImageView  next;

    @Override
    protected void initContentView() {
        setContentView(R.layout.sub_success_activity);
    }


    @Override
    protected void initView() {
        next=findViewById(R.id.next);
    }

    @Override
    protected void initData() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubSuccessActivity.this, StartActivity.class);
                // With CLEAR_TOP, if StartActivity already exists in the task, the screens above
                // it are removed. Unlike CLEAR_TASK, screens below it remain.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}

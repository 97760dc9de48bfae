/*
 * Shows the account-deletion notice. Its next-step button fetches the "app_logout_reason"
 * dictionary with the saved token, turns the reply into a list through
 * EditorialActivity.processMigrationStatus and opens OpinionActivity with that list. An
 * authentication failure on the fetch clears the token and sends the user back to StartActivity
 * with this page finished.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.user.EditManager;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;

/**
 * 注销账号须知。下一步取注销原因字典，交给OpinionActivity选择。
 */
public class LogoutActivity extends BaseActivity {
    private ImageView back;
    private TextView logout_btn;

    @Override
    protected void initContentView() {
        setContentView(R.layout.logout_activity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        logout_btn = findViewById(R.id.logout_btn);
    }

    @Override
    protected void initData() {
        back.setOnClickListener(v -> finish());
        logout_btn.setOnClickListener(v -> {
            // The token is read at click time rather than in initData, so a token changed while
            // this page was open is still picked up.
            String token = new TokenManager(getApplicationContext()).getToken();
            EditManager.dictCode(LogoutActivity.this, token, "app_logout_reason", new AvatarInterfaces() {
                @Override
                public void onSuccess(String result) {
                    Intent intent = new Intent(LogoutActivity.this, OpinionActivity.class);
                    // Copying into a new ArrayList makes the extra an ArrayList whatever List type
                    // processMigrationStatus returns, which selects the Serializable form of
                    // putExtra. The elements must be Serializable for the intent to carry them.
                    intent.putExtra("migration_list", new ArrayList<>(EditorialActivity.processMigrationStatus(result)));
                    startActivity(intent);
                }

                @Override
                public void onFail(String code) {
                    // Only the authentication-failure code is handled. Any other failure leaves
                    // the user on this page without a message from this screen.
                    if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(code)) { //认证失败
                        TokenManager tm = new TokenManager(getApplicationContext());
                        tm.clearToken();
                        ToastUtils.showCustomToast(LogoutActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                        final Intent intent = new Intent(LogoutActivity.this, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        LogoutActivity.this.finish();
                    }
                }
            });
        });
    }
}

/*
 * Checks the number the user types with checkBind before opening VerifyTreeActivity, and refuses
 * the number already bound to the account. The stored token and the typed number go to checkBind.
 * On a CODE_SUCCESS reply the number is compared with the cached user's mobile. An
 * authentication-failed reply clears the token and returns to StartActivity.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;

public class VerifyTwoActivity extends BaseActivity {
    private ImageView complete_btn;
    private EditText iphone_edit;
    private ImageView back;
    private TokenManager tokenManager;
    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_verify_two_activity);
    }

    @Override
    protected void initView() {
        complete_btn=findViewById(R.id.complete_btn);
        iphone_edit=findViewById(R.id.iphone_edit);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        // Read once when initData runs and captured by the click handler, so later changes to the
        // cached user are not seen.
        UserBean userBean= AppContext.getInstance().getUserBean();

        tokenManager = new TokenManager(getApplicationContext());
        back.setOnClickListener(v -> {
            finish();
        });
        complete_btn.setOnClickListener(v -> {

            LoginNetManager.checkBind(this, tokenManager.getToken(), iphone_edit.getText().toString(), new LoginInterfaces() {
                @Override
                public void onSuccess(String code) {
                    // Other codes delivered to onSuccess do nothing.
                    if (ErrCode2.CODE_SUCCESS.equals(code)) {
                       // Exact string comparison, so the same number typed with a prefix or spaces
                       // counts as different and passes on.
                       if (userBean.getMobile().equals(iphone_edit.getText().toString())){
                           ToastUtils.showCustomToast(VerifyTwoActivity.this, "请勿输入当前绑定手机号");
                       } else {
                           Intent intent = new Intent(VerifyTwoActivity.this, VerifyTreeActivity.class);
                           startActivity(intent);
                       }
                    }
                }

                @Override
                public void onFail(String code) {
                    // Only this failure code is handled, and others leave the screen unchanged.
                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                        tokenManager.clearToken();
                        ToastUtils.showCustomToast(VerifyTwoActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                        Intent intent = new Intent(VerifyTwoActivity.this, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });

        });
    }
}

/*
 * Signs the user in with the device's carrier number. A click asks CarrierAuth for an accessToken
 * and sends it to oneLogin, which returns a session token. The token is then checked through
 * getUserInfo and is saved through TokenManager only when that call reports success. After that
 * the task is replaced by HomeActivity. If getUserInfo reports an authentication failure, the
 * token is cleared and the app returns to StartActivity. The second button opens
 * OtherLoginActivity on top of this page.
 */
package com.brinodex.app.activity.login;

import android.content.Intent;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;

import carrier.CarrierAuth;

/**
 * 一键登录（无token时的入口页）：运营商取号得到accessToken后登录；
 * "其他方式登录"打开OtherLoginActivity（type "1"，可返回本页）。
 */
public class OneLoginActivity extends BaseActivity {
    private TextView one_login_btn, other_login_btn;

    @Override
    protected void initContentView() {
        setContentView(R.layout.one_login_activity);
    }

    @Override
    protected void initView() {
        one_login_btn = findViewById(R.id.one_login_btn);
        other_login_btn = findViewById(R.id.other_login_btn);
    }

    @Override
    protected void initData() {
        one_login_btn.setOnClickListener(v -> {
            // 本机没有可用号码时取不到accessToken，停留在本页
            String accessToken = CarrierAuth.getAccessToken(OneLoginActivity.this);
            if (accessToken == null) {
                ToastUtils.showCustomToast(OneLoginActivity.this, "未获取到本机号码，请使用其他方式登录");
                return;
            }
            // The two network calls are nested, so getUserInfo runs only after oneLogin has
            // produced a token, and that token is reused for the check and the save.
            LoginNetManager.oneLogin(OneLoginActivity.this, accessToken, new LoginInterfaces() {
                @Override
                public void onSuccess(String token) {
                    LoginNetManager.getUserInfo(OneLoginActivity.this, token, new LoginInterfaces() {
                        @Override
                        public void onSuccess(String code) {
                            // Only the success code saves the token and leaves this page. Any
                            // other code that reaches onSuccess triggers no action here.
                            if (ErrCode2.CODE_SUCCESS.equals(code)) {
                                TokenManager tokenManager = new TokenManager(getApplicationContext());
                                tokenManager.saveToken(token);

                                Intent intent = new Intent(OneLoginActivity.this, HomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes this login page and
                                // everything under it, so pressing back on HomeActivity cannot
                                // return to the login flow.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFail(String code) {
                            // Integer.valueOf below is reached only when code equals the
                            // authentication-failure code's own string form, so it always parses.
                            // Other failure codes are left to whatever LoginNetManager already
                            // showed.
                            if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(code)) {
                                TokenManager tokenManager = new TokenManager(getApplicationContext());
                                tokenManager.clearToken();
                                ToastUtils.showCustomToast(OneLoginActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(OneLoginActivity.this, StartActivity.class);
                                // CLEAR_TOP finishes any activities stacked above an existing
                                // StartActivity, and finish removes this page as well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onFail(String code) {
                    // 失败提示已由LoginNetManager给出
                }
            });
        });

        other_login_btn.setOnClickListener(v -> {
            Intent intent = new Intent(OneLoginActivity.this, OtherLoginActivity.class);
            // Type "1" is passed so that OtherLoginActivity can tell it was opened from this page.
            // No finish follows, so back returns here.
            intent.putExtra("type", "1");
            startActivity(intent);
        });
    }
}

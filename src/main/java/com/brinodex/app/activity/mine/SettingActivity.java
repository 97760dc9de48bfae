/*
 * Settings screen whose rows open phone binding, password reset (with type "login") and the
 * account-security screen, plus a sign-out button. Sign-out first asks for confirmation in a
 * SelectDialog, then calls LoginNetManager.exitLogin with the stored token. A success code clears
 * the token and restarts at StartActivity in a fresh task. On failure, only the
 * authentication-failed code clears the token, shows its message and restarts the same way. Any
 * other result leaves the user signed in on this screen.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.login.ForgotPasswordActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.SelectDialog;
import com.brinodex.app.view.ToastUtils;

public class SettingActivity extends BaseActivity {
    private RelativeLayout re1,re2,re_3;
    private ImageView exit_login_btn,back;
    /**
     * Created in initData from the application context. The sign-out callbacks read and clear the
     * token through it.
     */
    private TokenManager tokenManager;
    private SelectDialog selectDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_setting_activity);
    }

    @Override
    protected void initView() {
        re1=findViewById(R.id.re1);
        re2=findViewById(R.id.re2);
        re_3=findViewById(R.id.re_3);
        exit_login_btn=findViewById(R.id.exit_login_btn);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        tokenManager=new TokenManager(getApplicationContext());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        re1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PhoneBindActivity.class);
                startActivity(intent);
            }
        });
        re2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ForgotPasswordActivity.class);
                intent.putExtra("type","login");
                startActivity(intent);
            }
        });
        re_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NumberSecureActivity.class);
                startActivity(intent);
            }
        });
        exit_login_btn.setOnClickListener(v -> {
            // A new dialog is built on each click and replaces the previous one in the field. Only
            // confirming it sends the sign-out request.
            selectDialog=new SelectDialog(this, "是否退出登录", new SelectDialog.OnLogoutListener() {
                @Override
                public void onConfirmLogout() {
                    LoginNetManager.exitLogin(SettingActivity.this, tokenManager.getToken(), new LoginInterfaces() {
                        @Override
                        public void onSuccess(String message) {
                            // Only a message equal to ErrCode2.CODE_SUCCESS signs out. Any other
                            // success message keeps the token and the screen.
                            if (ErrCode2.CODE_SUCCESS.equals(message)) {
                                tokenManager.clearToken();
                                Intent intent = new Intent(SettingActivity.this, StartActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the whole task, so back cannot
                                // return to a signed-in screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // 添加淡入淡出动画（新Activity淡入，当前Activity淡出）
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }
                        }


                        @Override
                        public void onFail(String message) {
                            //token失效
                            if (message.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager tm = new TokenManager(getApplicationContext());
                                tm.clearToken();
                                // message equals the numeric code string at this point, so
                                // Integer.valueOf parses it.
                                ToastUtils.showCustomToast(SettingActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(message)));
                                Intent intent = new Intent(SettingActivity.this, StartActivity.class);
                                // As on success, CLEAR_TASK drops every signed-in screen from
                                // the task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            });
            selectDialog.show();
        });
    }
}

/*
 * Decides where the app goes at launch. With a stored token it asks the server for the user's info
 * and opens HomeActivity on a success code; otherwise it opens OneLoginActivity. The check runs in
 * a Runnable posted to the main looper from initView. Each launch is tried with a fade transition
 * and, if that throws, once more without it. A second failure is only logged, which leaves this
 * screen showing.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.activity.login.OneLoginActivity;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.util.ErrorHandler;
import com.brinodex.app.view.ToastUtils;

public class StartActivity extends BaseActivity{


    @Override
    protected void initContentView() {
        // Gives the window a white background behind the start layout.
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.start_activity);
    }

    @Override
    protected void initView() {
        // Posting defers the routing until initView has returned and the activity's setup has
        // finished.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                TokenManager tokenManager = new TokenManager(getApplicationContext());
                // Logs only whether a token exists, never its value.
                Log.e("devlog" ,"initData_: hasToken=" + (tokenManager.getToken() != null));
                if (tokenManager.getToken()!=null) {
                    LoginNetManager.getUserInfo(StartActivity.this, tokenManager.getToken(),new LoginInterfaces() {
                        @Override
                        public void onSuccess(String code) {
                            Intent intent;
                            // Only CODE_SUCCESS opens Home. NEW_TASK with CLEAR_TASK empties the
                            // task first, so Back from Home does not return here. Any other code
                            // opens login with no flags.
                            if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                                intent = new Intent(StartActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            } else {
                                intent = new Intent(StartActivity.this, OneLoginActivity.class);
                            }
                            try {
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            } catch (Exception e) {
                                Log.e("StartActivity", "Activity启动失败", e);
                                // 尝试用不同的方式启动
                                try {
                                    startActivity(intent);
                                    finish();
                                } catch (Exception ex) {
                                    Log.e("StartActivity", "Activity启动完全失败", ex);
                                }
                            }
                        }

                        @Override
                        public void onFail(String err) {

                            // The token is dropped only on authentication failure; any other error
                            // keeps it for the next launch.
                            if (err.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){
                                tokenManager.clearToken();
                            }

                            // ErrorHandler turns the error string into the toast text, and every
                            // failure still ends on the login screen.
                            String errorMessage = ErrorHandler.getErrorMessage(err);
                            ToastUtils.showCustomToast(StartActivity.this,errorMessage);
                            // 跳转到登录页面
                            Intent intent = new Intent(StartActivity.this, OneLoginActivity.class);
                            try {
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            } catch (Exception e) {
                                Log.e("StartActivity", "Activity启动失败", e);
                                // 尝试用不同的方式启动
                                try {
                                    startActivity(intent);
                                    finish();
                                } catch (Exception ex) {
                                    Log.e("StartActivity", "Activity启动完全失败", ex);
                                }
                            }
                        }
                    });


                } else {
                    // With no token, it goes straight to login with no network call.
                    intent = new Intent(StartActivity.this, OneLoginActivity.class);
                    try {
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } catch (Exception e) {
                        Log.e("StartActivity", "Activity启动失败", e);
                        // 尝试用不同的方式启动
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception ex) {
                            Log.e("StartActivity", "Activity启动完全失败", ex);
                        }
                    }
                }

            }
        });

    }

    @Override
    protected void initData() {

    }




}

/*
 * Runs the second step of a password reset: the new password is typed twice and submitted once
 * both fields match and pass INPUT_PATTERN. The "type" extra set by the first screen picks
 * updatePassword with the token, then SettingActivity, for "login", or resetPassword with the
 * forwarded phone, then StartActivity, for any other value. Two eye buttons each toggle masking of
 * one field, and an authentication-failure reply clears the token and returns to StartActivity.
 */
package com.brinodex.app.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.mine.SettingActivity;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;

public class ForgotPasswordTwoActivity extends BaseActivity {

    /**
     * The lookahead alternatives require at least two of three kinds, a letter, a digit or one of
     * the listed symbols, and the final class allows only those characters. So "abc123" passes,
     * "abcdef" fails with one kind, "abc 123" fails on the space, and an empty string fails
     * because each lookahead needs a character.
     */
    private static final String INPUT_PATTERN = "^(?:(?=.*[A-Za-z])(?=.*[0-9])|(?=.*[A-Za-z])(?=.*[!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-])|(?=.*[0-9])(?=.*[!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-]))[A-Za-z0-9!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-]*$";

    private ImageView login_btn, back;
    /**
     * Here iphone_edit and code_edit are the two password entries, and both are sent to the
     * server.
     */
    private EditText iphone_edit, code_edit;

    private TokenManager tokenManager;
    private String type;
    /**
     * Set only by the first screen's logged-out flow, and used only by resetPassword.
     */
    private String phone;

    /**
     * Eye toggles for iphone_edit and code_edit respectively.
     */
    private ImageView primary, primary2;

    @Override
    protected void initContentView() {
        setContentView(R.layout.forgot_password_two_activity);
    }

    @Override
    protected void initView() {
        setCustomStatusBarColor();
        login_btn = findViewById(R.id.login_btn);
        back = findViewById(R.id.back);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);
        primary2 = findViewById(R.id.primary2);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");
        tokenManager = new TokenManager(getApplicationContext());

        login_btn.setOnClickListener(view -> {

            // Equality is checked first, so testing the pattern on one field is enough to cover
            // both.
            if (iphone_edit.getText().toString().equals(code_edit.getText().toString())) {
                if (iphone_edit.getText().toString().matches(INPUT_PATTERN)) {

                    if (type.equals("login")) {
                        // Any success callback counts here, unlike the first screen's CODE_SUCCESS
                        // check.
                        LoginNetManager.updatePassword(ForgotPasswordTwoActivity.this, tokenManager.getToken(), iphone_edit.getText().toString(), code_edit.getText().toString(), new LoginInterfaces() {
                            @Override
                            public void onSuccess(String successMsg) {

                                ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, "修改成功");
                                Intent intent = new Intent(ForgotPasswordTwoActivity.this, SettingActivity.class);
                                // CLEAR_TOP closes this screen and the first one if
                                // SettingActivity is already beneath them in the task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }

                            @Override
                            public void onFail(String errorMsg) {
                                // Same handling as the first screen: only the
                                // authentication-failure code resets the session, and other errors
                                // leave the form as it is.
                                if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {

                                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                                    tokenManager.clearToken();
                                    ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                                    Intent intent = new Intent(ForgotPasswordTwoActivity.this, StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        });
                    } else {

                        // Besides both password fields, the phone from the first screen is sent,
                        // along with the token.
                        LoginNetManager.resetPassword(ForgotPasswordTwoActivity.this, tokenManager.getToken(), iphone_edit.getText().toString(), code_edit.getText().toString(), phone, new LoginInterfaces() {
                            @Override
                            public void onSuccess(String successMsg) {

                                ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, "修改成功");
                                Intent intent = new Intent(ForgotPasswordTwoActivity.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }

                            @Override
                            public void onFail(String errorMsg) {
                                if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {

                                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                                    tokenManager.clearToken();
                                    ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                                    Intent intent = new Intent(ForgotPasswordTwoActivity.this, StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        });
                    }

                } else {
                    // Shown when the fields match but the password fails INPUT_PATTERN.
                    ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, "密码必须包含字母和数字，或字母和特殊字符，或数字和特殊字符");
                }
            } else {
                // Shown before any pattern check when the two entries differ.
                ToastUtils.showCustomToast(ForgotPasswordTwoActivity.this, "两次输入的密码不匹配");

            }
        });

        back.setOnClickListener(view -> {
            finish();
        });

        // A one-element array lets the click lambda flip the state, because lambdas may capture
        // only effectively final locals.
        boolean[] isPasswordVisible = {false};
        primary.setOnClickListener(view -> {
            // The field starts masked, so the first tap reveals the text and shows eyes_icon.
            if (isPasswordVisible[0]) {
                // 设置为密码输入样式
                iphone_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                primary.setImageResource(R.mipmap.eye_disable);
            } else {
                // 设置为明文显示
                iphone_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                primary.setImageResource(R.mipmap.eyes_icon);
            }
            // The flag is flipped after the transformation is applied, so it always records the
            // state now shown.
            isPasswordVisible[0] = !isPasswordVisible[0];

            // 防止光标丢失
            iphone_edit.setSelection(iphone_edit.getText().length());
        });


        // Separate flag so each field's visibility toggles independently.
        boolean[] isPasswordVisible2 = {false};
        primary2.setOnClickListener(view -> {
            if (isPasswordVisible2[0]) {
                // 设置为密码输入样式
                code_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                primary2.setImageResource(R.mipmap.eye_disable);
            } else {
                // 设置为明文显示
                code_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                primary2.setImageResource(R.mipmap.eyes_icon);
            }
            isPasswordVisible2[0] = !isPasswordVisible2[0];

            // 防止光标丢失
            code_edit.setSelection(code_edit.getText().length());
        });
    }

    /**
     * Same status-bar setup as the first screen: both flags are needed for setStatusBarColor to
     * apply, and the icons are made dark for the light background.
     */
    private void setCustomStatusBarColor() {
        Window window = getWindow();
        // 允许更改系统栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#f1f8ff")); // 设置自定义颜色

        // 设置状态栏文字颜色为黑色
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true); // 状态栏文字为黑色
        }
    }
}

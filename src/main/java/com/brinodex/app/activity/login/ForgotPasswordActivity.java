/*
 * Runs the first step of a password reset. The user enters a phone number, requests an SMS code
 * and types a six-character code before moving on to ForgotPasswordTwoActivity. The "type" intent
 * extra picks the flow: "login" sends "2" and forwards type "login", while any other value sends
 * "5" and forwards type "unLogin" plus the phone. validatePhoneNumber enables the send button only
 * for a number libphonenumber accepts under the selected region, and startCountdown locks that
 * button for 60 seconds through the shared isOutTime flag, which validatePhoneNumber honours. An
 * authentication-failure code from any request clears the token and restarts at StartActivity.
 */
package com.brinodex.app.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * login_btn is the next-step button; only the code field's watcher enables or disables it, at
     * exactly six characters.
     */
    private ImageView login_btn,back;

    /**
     * iphone_edit is parsed against selectedCountryCode; code_edit holds the SMS code sent with
     * checkMobile.
     */
    private EditText iphone_edit,code_edit;

    /**
     * primary is the send-code button, and its text, background and enabled state are driven only
     * by validatePhoneNumber and startCountdown.
     */
    private TextView primary;
    /**
     * Compared with "login" in both click handlers; any other value takes the logged-out branch.
     */
    private String type;
    private TokenManager tokenManager;

    /**
     * Kept so a newer countdown or onDestroy can cancel the running one.
     */
    private CountDownTimer countDownTimer; // 倒计时器

    private TextView country_code_text;
    /**
     * Region code used as libphonenumber's default region and passed to sendVerNumber; the country
     * dialog changes it together with selectedCallingCode.
     */
    private String selectedCountryCode = "CN"; // 当前选中的国家代码
    private int selectedCallingCode = 86; // 当前选中的区号
    /**
     * While true, validatePhoneNumber leaves primary untouched, so typing a valid number cannot
     * re-enable the button mid-countdown.
     */
    private boolean isOutTime = false; // 是否处于倒计时状态
    @Override
    protected void initContentView() {
        setContentView(R.layout.forgot_password_activity);
    }

    @Override
    protected void initView() {
        setStatusBarColor();
        login_btn = findViewById(R.id.login_btn);
        back = findViewById(R.id.back);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);

        //获取国家区号
        country_code_text = findViewById(R.id.country_code_text);

        // The arrow and the "+86" label open the same picker, so either tap leads to one selection
        // path.
        ImageView down_login = findViewById(R.id.down_login);
        // 设置初始值
        country_code_text.setText("+" + selectedCallingCode);

        // 点击监听
       country_code_text.setOnClickListener(v -> showCountryCodeDialog());
       down_login.setOnClickListener(v -> showCountryCodeDialog());
    }

    @Override
    protected void initData() {
        // Read once here; every handler below branches on this value.
        type = getIntent().getStringExtra("type");
        // Supplies the token sent with checkMobile; sendVerNumber is called without it.
        tokenManager = new TokenManager(getApplicationContext());
        // Sends the phone and code for checking, and opens the next screen only when the success
        // message equals ErrCode2.CODE_SUCCESS; any other success message leaves the user here.
        login_btn.setOnClickListener(view -> {

            if(type.equals("login")){
                // The logged-in flow passes "2" and forwards no phone, because the second screen's
                // updatePassword branch does not read one.
                LoginNetManager.checkMobile(ForgotPasswordActivity.this,tokenManager.getToken(),iphone_edit.getText().toString(),code_edit.getText().toString(),"2",new LoginInterfaces() {
                    @Override
                    public void onSuccess(String successMsg) {

                        if (ErrCode2.CODE_SUCCESS.equals(successMsg)){

                            Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordTwoActivity.class);

                            intent.putExtra("type", "login");
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // Only the authentication-failure code is handled, and Integer.valueOf
                        // cannot throw here because errorMsg has just matched that code's string
                        // form; any other error leaves the screen unchanged.
                        if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){

                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.clearToken();
                            ToastUtils.showCustomToast(ForgotPasswordActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                            Intent intent = new Intent(ForgotPasswordActivity.this, StartActivity.class);
                            // NEW_TASK with CLEAR_TOP, followed by finish(), returns to
                            // StartActivity and closes any activities above it if it is already in
                            // the task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    }
                });
            }else{


                // The logged-out flow passes "5" and forwards the typed phone, which the second
                // screen hands to resetPassword.
                LoginNetManager.checkMobile(ForgotPasswordActivity.this,tokenManager.getToken(),iphone_edit.getText().toString(),code_edit.getText().toString(),"5",new LoginInterfaces() {
                    @Override
                    public void onSuccess(String successMsg) {

                        if (ErrCode2.CODE_SUCCESS.equals(successMsg)){

                            Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordTwoActivity.class);

                            intent.putExtra("type", "unLogin");

                            // The phone is read when the reply arrives, so an edit made while the
                            // request is pending is what gets forwarded.
                            intent.putExtra("phone", iphone_edit.getText().toString());
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){

                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.clearToken();
                            ToastUtils.showCustomToast(ForgotPasswordActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                            Intent intent = new Intent(ForgotPasswordActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    }
                });
            }

        });
        back.setOnClickListener(view -> {

          finish();

        });

        // Requests a code using the phone, the flow's scene string, the label text such as "+86"
        // and the region code; any success callback starts the countdown whatever the message
        // says.
        primary.setOnClickListener(view -> {

            if(type.equals("login")){

                LoginNetManager.sendVerNumber(ForgotPasswordActivity.this,iphone_edit.getText().toString(),"2",country_code_text.getText().toString(),selectedCountryCode,new LoginInterfaces() {
                    @Override
                    public void onSuccess(String successMsg) {

                        startCountdown();

                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){

                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.clearToken();
                            ToastUtils.showCustomToast(ForgotPasswordActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                            Intent intent = new Intent(ForgotPasswordActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    }
                });
            }else{

                LoginNetManager.sendVerNumber(ForgotPasswordActivity.this,iphone_edit.getText().toString(),"5",country_code_text.getText().toString(),selectedCountryCode,new LoginInterfaces() {
                    @Override
                    public void onSuccess(String successMsg) {

                        startCountdown();

                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){

                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.clearToken();
                            ToastUtils.showCustomToast(ForgotPasswordActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                            Intent intent = new Intent(ForgotPasswordActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    }
                });
            }

        });

        // Re-validates after every edit so primary always reflects the current number and region.
        iphone_edit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框内容发生变化时触发的事件
                String text = s.toString();
                validatePhoneNumber(text); // 校验电话号码
            }
        });

        code_edit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
               // Length alone gates the button: "12345" or "1234567" shows frame7 and disables it,
               // while "123456" shows step_icon and enables it.
               if(s.toString().length()==6){

                   login_btn.setImageResource(R.mipmap.step_icon);
                   login_btn.setEnabled(true);

               }else{
                   login_btn.setImageResource(R.mipmap.frame7);
                   login_btn.setEnabled(false);
               }
            }
        });
    }

    /**
     * Opens the picker; on a choice it stores both codes, updates the label and re-validates the
     * current number.
     */
    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener((code, callingCode) -> {
            selectedCountryCode = code;
            selectedCallingCode = callingCode;
            country_code_text.setText("+" + selectedCallingCode); // 更新TextView显示
            // Re-validation is needed because a number typed without a leading "+" is read
            // relative to the region, so switching region can turn a valid number invalid or the
            // reverse.
            validatePhoneNumber(iphone_edit.getText().toString()); // 更新校验逻辑
        });
        dialog.show();
    }

    /**
     * Empty input, input that cannot be parsed, and numbers libphonenumber rejects all disable
     * primary, and a valid number enables it, but each change happens only when isOutTime is
     * false.
     */
    private void validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.length()>0) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The region code is used only when the input lacks a leading "+"; input the
                // library cannot read throws, and the catch below handles it.
                Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, selectedCountryCode);
                boolean isValid = phoneUtil.isValidNumber(number);
                Log.d("PhoneNumber", "Country code: " + selectedCountryCode + ", Calling code: +" + selectedCallingCode + ", Valid: " + isValid);
                // A valid number during a countdown falls to the else branch, where the isOutTime
                // check keeps the button locked.
                if(isValid&&!isOutTime){
                    primary.setBackgroundResource(R.drawable.ver_code_back);
                    primary.setEnabled(true);
                }else{
                    if(!isOutTime){


                        primary.setBackgroundResource(R.drawable.ver_code_back_no);
                        primary.setEnabled(false);
                    }

                }
            } catch (Exception e) {
                // Any exception is treated like an invalid number.
                Log.e("PhoneNumber", "Error parsing phone number: " + e.getMessage());
                if(!isOutTime){


                    primary.setBackgroundResource(R.drawable.ver_code_back_no);
                    primary.setEnabled(false);
                }
            }
        } else {
            if(!isOutTime){
                primary.setBackgroundResource(R.drawable.ver_code_back_no);
                primary.setEnabled(false);
            }
        }
    }

    /**
     * Runs after a successful send: it locks primary, sets isOutTime, shows the out-of-time
     * background and counts 60 seconds in one-second ticks.
     */
    private void startCountdown() {
        // 禁用按钮并设置倒计时文字
        primary.setEnabled(false);
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Each tick shows whole seconds by integer division, so 4,500 ms remaining displays "4s".
        countDownTimer = new CountDownTimer(60000, 1000) { // 60秒倒计时
            @Override
            public void onTick(long millisUntilFinished) {
                // 更新倒计时文字
                primary.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                // 倒计时结束，重置按钮
                primary.setText("获取验证码");
                // Clearing the flag must come before the re-validation below, or
                // validatePhoneNumber would skip its update and leave the button disabled on the
                // out-of-time background.
                isOutTime = false;

                // The button comes back enabled only if the number now in the field is still valid
                // for the selected region.
                validatePhoneNumber(iphone_edit.getText().toString());

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 防止内存泄漏
        }
    }

    /**
     * The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set because
     * setStatusBarColor only takes effect with both; light status-bar icons are then requested so
     * they stay visible on the light colour.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        // 允许更改系统栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#f1f8ff")); // 设置状态栏背景颜色

        // 设置状态栏文字颜色为黑色
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        // WindowCompat can return null, so the icon appearance is only set when a controller
        // exists.
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true); // 状态栏文字为黑色
        }
    }
}

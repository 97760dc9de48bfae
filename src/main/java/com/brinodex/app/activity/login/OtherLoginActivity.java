/*
 * Runs a login screen that signs in with a phone number and a verification code, offers a
 * WXEntryActivity.loginWX shortcut, and uses an agreement checkbox to gate both logins. Each edit
 * to the number is checked with libphonenumber against the chosen region, and a valid number
 * enables the send-code button. A successful send starts a 60-second countdown, and its isOutTime
 * flag keeps validation from re-enabling that button until the countdown ends. A six-character
 * code enables the login button, whose token is then checked with a user-info call before it is
 * stored and HomeActivity opens.
 */
package com.brinodex.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brinodex.app.MyApplication;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.WebViewActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;
import com.brinodex.app.wxapi.WXEntryActivity;

public class OtherLoginActivity extends BaseActivity {
    private TextView text2, primary,countryCodeText;
    private ImageView back,wx_icon,login_btn;
    private EditText iphone_edit,code_edit;
    private String type;
    private CheckBox checkBox;
    /**
     * True from a successful code send until the countdown finishes. While it is set,
     * validatePhoneNumber leaves the send-code button alone, so typing cannot re-enable it
     * mid-countdown.
     */
    private boolean isOutTime = false;
    /**
     * Held so that a new countdown or onDestroy can cancel the one already running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Region passed to libphonenumber's parse and to the server. After these defaults, it and
     * selectedCallingCode are written only together, by the country dialog's listener.
     */
    private String selectedCountryCode = "CN";
    private int selectedCallingCode = 86;
    @Override
    protected void initContentView() {
        setContentView(R.layout.other_login_activity);
        // Passing 0 for both animations opens the screen without a transition.
        overridePendingTransition(0,0);
    }

    /**
     * Binds the views and starts both action buttons disabled. Later, validatePhoneNumber enables
     * the send-code button and updateButtonStates enables the login button.
     */
    @Override
    protected void initView() {
        setStatusBarColor();
        text2 = findViewById(R.id.text2);
        back = findViewById(R.id.back);
        wx_icon = findViewById(R.id.wx_icon);
        login_btn = findViewById(R.id.login_btn);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);
        checkBox = findViewById(R.id.checkbox);

        countryCodeText = findViewById(R.id.country_code_text);
        primary.setEnabled(false);
        login_btn.setEnabled(false);

        countryCodeText.setOnClickListener(v -> {
            showCountryCodeDialog();
        });
    }

    /**
     * Wires every listener and relies on the views bound in initView. A "type" extra of "1" shows
     * the back arrow; any other value, including a missing extra, hides it.
     */
    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)){
            back.setVisibility(View.VISIBLE);
        }else {
            back.setVisibility(View.GONE);
        }
        text2.setOnClickListener(view -> {
            Intent intent = new Intent(OtherLoginActivity.this, PasswordLoginActivity.class);
            startActivity(intent);
        });

        back.setOnClickListener(view -> {
            finish();
        });
        wx_icon.setOnClickListener(v -> {
            // The WX login is refused with a toast until the box is ticked. The code login opens
            // the agreement dialog instead.
            if (checkBox.isChecked()) {
                WXEntryActivity.loginWX(OtherLoginActivity.this, MyApplication.sApi);
            } else {
                Toast.makeText(OtherLoginActivity.this, "请先勾选同意相关协议后再进行微信登录", Toast.LENGTH_LONG).show();
            }
        });
        login_btn.setOnClickListener(v -> {
            // 点击事件处理
            if (checkBox.isChecked()){
                // Sends the raw field texts. Both the displayed calling code, such as "+86", and
                // the region, such as "CN", go along with the number as typed.
                LoginNetManager.sendVerLoginNumber(OtherLoginActivity.this,iphone_edit.getText().toString(),code_edit.getText().toString(),countryCodeText.getText().toString(),selectedCountryCode, new LoginInterfaces() {
                    @Override
                    public void onSuccess(String token) {
                        // The verification login only yields a token. This user-info call with
                        // that token decides whether the login completes, and the code it returns
                        // is what gets checked below.
                        LoginNetManager.getUserInfo(OtherLoginActivity.this, token, new LoginInterfaces() {
                            @Override
                            public void onSuccess(String code) {
                                // Any other code arriving in onSuccess does nothing, so the user
                                // stays on this screen.
                                if (ErrCode2.CODE_SUCCESS.equals(code)){
                                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                                    // token is the value from the verification-code login, not code;
                                    // that is what gets stored as the token.
                                    tokenManager.saveToken(token);
                                    Intent intent = new Intent(OtherLoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                // 认证失败时清除token
                                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                                    tokenManager.clearToken();
                                    ToastUtils.showCustomToast(OtherLoginActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                    Intent intent = new Intent(OtherLoginActivity.this, StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
            }else {
                // The dialog's confirm button only ticks the box, so the user must tap login again
                // to submit.
                showAgreementDialog();
            }

        });

// 手机号输入验证
        iphone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-validates, so the send-code button follows the number live.
                validatePhoneNumber(s.toString());
            }
        });
// 验证码输入监听器
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonStates();
            }
        });

        // 获取验证码
        primary.setOnClickListener(v -> {
            // The "1" argument goes to sendVerNumber unchanged. The countdown starts only after
            // the server reports success, so a failed send leaves the button usable.
            LoginNetManager.sendVerNumber(OtherLoginActivity.this, iphone_edit.getText().toString(), "1", countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                @Override
                public void onSuccess(String code) {
                    startCountdown();
                }

                @Override
                public void onFail(String code) {

                }
            });
        });

        // 初始化区号显示
        countryCodeText.setText("+" + selectedCallingCode);
        // Ticking or unticking the box reruns updateButtonStates, which itself reads only the code
        // field.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->{
            updateButtonStates();
        });

        // 初始化按钮状态
        updateButtonStates();
        setupAgreementText();
    }
    /**
     * Turns the two bracketed titles in the checkbox label into links that open WebViewActivity
     * with "url" and "title" extras. Each span range comes from indexOf, so both titles must stay
     * literally inside the label; otherwise indexOf returns -1 and setSpan rejects the range.
     */
    private void setupAgreementText() {
        String text = "注册登录即代表同意《云帆用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(text);

        // 用户协议
        String userAgreement = "《云帆用户协议》";
        int userAgreementStart = text.indexOf(userAgreement);
        // The end index is exclusive, so start plus the title length covers both brackets.
        int userAgreementEnd = userAgreementStart + userAgreement.length();

        // 隐私政策
        String privacyPolicy = "《隐私政策》";
        int privacyPolicyStart = text.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();

        // 设置用户协议点击
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(OtherLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/user-agreement.html");
                intent.putExtra("title", "云帆用户协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the app's blue with no underline, replacing the default link
                // styling.
                ds.setColor(ContextCompat.getColor(OtherLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 设置隐私政策点击
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
               Intent intent = new Intent(OtherLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url","https://portal.example/privacy-policy.html");
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OtherLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 应用点击效果
        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置文本并允许点击
        checkBox.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Recomputes state from the code field alone. Exactly six Java chars enables login with the
     * blue image; anything else, such as five or seven digits, disables it with the grey one. The
     * WX icon is reset to enabled and fully opaque on every call.
     */
    private void updateButtonStates() {
        // 微信登录按钮始终可用
        wx_icon.setEnabled(true);
        wx_icon.setAlpha(1.0f);

        // 普通登录按钮状态
        String code = code_edit.getText().toString();
        if (code.length() == 6) {
            login_btn.setImageResource(R.mipmap.login_btn_blue);
            login_btn.setEnabled(true);
        } else {
            login_btn.setImageResource(R.mipmap.login_btn_gary);
            login_btn.setEnabled(false);
        }
    }
    /**
     * Updates region and calling code together from the dialog's choice. It then re-validates the
     * number already typed, because a number valid in one region may fail in another.
     */
    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener((countryCode, callingCode) -> {
            selectedCountryCode = countryCode;
            selectedCallingCode = callingCode;

            // 更新区号显示
            countryCodeText.setText("+" + selectedCallingCode);

            // 重新验证手机号
            validatePhoneNumber(iphone_edit.getText().toString());
        });
        dialog.show();
    }
    // ========== 验证方法 ==========
    private void validatePhoneNumber(String phone) {
        // Empty input, a number that throws while parsing, and a number libphonenumber rejects for
        // selectedCountryCode all disable the send-code button; a valid number enables it. Every
        // branch checks isOutTime first, so during a countdown the button keeps its countdown look
        // and stays disabled whatever is typed.
        if (phone.length() > 0) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // parse takes selectedCountryCode as the default region, so a number typed without
                // a leading + is read in that region's format.
                Phonenumber.PhoneNumber number = phoneUtil.parse(phone, selectedCountryCode);
                boolean isValid = phoneUtil.isValidNumber(number);

                // 日志记录验证结果
                Log.d("PhoneNumber", "Country code: " + selectedCountryCode +
                        ", Calling code: +" + selectedCallingCode +
                        ", Valid: " + isValid);

                if (isValid && !isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back);
                    primary.setEnabled(true);
                } else {
                    if (!isOutTime) {
                        primary.setBackgroundResource(R.drawable.ver_code_back_no);
                        primary.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                // 处理解析异常
                Log.e("PhoneNumber", "Error parsing phone number: " + e.getMessage());
                if (!isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back_no);
                    primary.setEnabled(false);
                }
            }
        } else {
            if (!isOutTime) {
                primary.setBackgroundResource(R.drawable.ver_code_back_no);
                primary.setEnabled(false);
            }
        }
    }
    /**
     * Locks the send-code button for 60 seconds after a successful send. Setting isOutTime here is
     * what stops validatePhoneNumber from re-enabling the button on the next keystroke.
     */
    private void startCountdown() {
        primary.setEnabled(false);
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Ticks every 1000 ms over 60000 ms. The label shows whole seconds through integer
        // division, so 59,400 ms left reads "59s".
        countDownTimer = new CountDownTimer(60000, 1000) { // 60秒倒计时
            @Override
            public void onTick(long millisUntilFinished) {
                primary.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                primary.setText("获取验证码");
                // The flag must be cleared before validatePhoneNumber runs; otherwise that call
                // would skip every branch and leave the button disabled.
                isOutTime = false;

                // 恢复按钮状态
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        }.start();
    }

    /**
     * Back presses are ignored unless the screen was opened with type "1", which matches the back
     * arrow's visibility.
     */
    @Override
    public void onBackPressed() {
        if ("1".equals(type)){
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its ticks stop touching this activity's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shown when login is tapped with the box unticked. It repeats the two agreement links; Cancel
     * only closes it, while Confirm ticks the box and closes it.
     */
    private void showAgreementDialog() {
        Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.agreement_dialog_layout, null);

        TextView tvAgreement = dialogView.findViewById(R.id.tvAgreement);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        // 设置可点击的协议链接
        String agreementText = "• 《云帆用户协议》\n• 《隐私政策》";
        SpannableString spannable = new SpannableString(agreementText);

        // 用户协议点击
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(OtherLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/user-agreement.html");
                intent.putExtra("title", "云帆用户协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OtherLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 隐私政策点击
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(OtherLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/privacy-policy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OtherLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 应用点击效果
        int userAgreementStart = agreementText.indexOf("《云帆用户协议》");
        int userAgreementEnd = userAgreementStart + "《云帆用户协议》".length();
        spannable.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyPolicyStart = agreementText.indexOf("《隐私政策》");
        int privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length();
        spannable.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(spannable);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // 设置按钮点击事件
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            checkBox.setChecked(true);
            dialog.dismiss();
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Converts 300 dp to pixels for the current density, for example 600 px on a
            // density-2.0 screen, giving a fixed square dialog.
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        dialog.show();
    }


    /**
     * Paints the status bar with a fixed colour. The translucent flag must be cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or setStatusBarColor has no visible effect.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        // 清除半透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#f1f8ff"));

        // 保持状态栏文字/图标黑色
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            // Marks the status bar as light, which makes the system draw its icons dark.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
    }
}

/*
 * Password login screen that takes a phone number with a chosen country calling code and a
 * password, checks them locally, and then logs in through LoginNetManager. initView binds the
 * views and sets defaults. initData fills in any saved account, wires the listeners and checks the
 * login button against the field contents. A login tap goes through the lockout check, the
 * agreement checkbox and the password pattern before passwordLogin runs; on success it saves the
 * credentials, fetches user info, and opens the home screen only when that call returns the
 * success code. The failure counter, the last failure time and the selected country live in
 * instance fields shared by these handlers.
 */
package com.brinodex.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.WebViewActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.filtertab.util.KeyboardUtils;
import com.brinodex.app.filtertab.util.SpUtils;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;

public class PasswordLoginActivity extends BaseActivity {

    private TextView forgot_password;
    private ImageView back;
    private EditText iphone_edit;
    private EditText code_edit;
    private ImageView login_btn;
    private CheckBox checkbox1;
    private CheckBox checkbox2;
    private ImageView primary;

    private TextView text2;

    private TextView countryCodeText;

    private SpUtils spUtils; // SpUtils成员变量

    /**
     * Both values are replaced together by the country dialog callback; the code is sent as the
     * region and the calling code is shown in countryCodeText.
     */
    private String selectedCountryCode = "CN";  // 默认选择中国
    private int selectedCallingCode = 86;       // 默认选择中国区号

    // 密码正则表达式
    private final String passwordPattern =
            "^(?:(?=.*[A-Za-z])(?=.*[0-9])|" +
                    "(?=.*[A-Za-z])(?=.*[!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-])|" +
                    "(?=.*[0-9])(?=.*[!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-]))" +
                    "[A-Za-z0-9!@#%^&*()_+={\\[\\]}\\|\\/:;\"'<>?,.-]*$";

    // 登录尝试次数记录
    private static final int MAX_LOGIN_ATTEMPTS = 5;
    /**
     * The count and the time of the last failure are kept only in this instance's fields, so a new
     * instance of the screen starts again at zero.
     */
    private int currentLoginAttempts = 0;
    private static final long LOCKOUT_DURATION = 5 * 60 * 1000; // 5分钟
    private long lastFailedAttemptTime = 0;

    @Override
    protected void initContentView() {
        setContentView(R.layout.password_login_activity);
    }

    @Override
    protected void initView() {
        setStatusBarColor("#f1f8ff");
        forgot_password = findViewById(R.id.forgot_password);
        back = findViewById(R.id.back);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        login_btn = findViewById(R.id.login_btn);
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);

        primary = findViewById(R.id.primary);

        text2 = findViewById(R.id.text2);

        countryCodeText = findViewById(R.id.country_code_text);

        // Starts disabled; the text watcher below enables it only when both fields hold text.
        login_btn.setEnabled(false);

        // 初始化SpUtils
        spUtils = SpUtils.getInstance(this);

        // 初始化国家区号显示
        countryCodeText.setText("+" + selectedCallingCode);

        // 设置密码输入框类型为密码类型
        code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password variation sets the keyboard type and the transformation masks the text; the
        // eye toggle later changes only the transformation.
        code_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 点击国家代码打开选择弹窗
        countryCodeText.setOnClickListener(view -> {
            // The calling code label and the arrow icon open the same country picker.
            showCountryCodeDialog();
        });

        ImageView down = findViewById(R.id.down_login);
        down.setOnClickListener(view -> {
            showCountryCodeDialog();
        });
    }

    @Override
    protected void initData() {
        // 读取保存的账号密码
        String[] credentials = spUtils.getLoginCredentials();
        // Index 0 is the account and index 1 the password; a null return means nothing was saved,
        // so both fields stay empty and the remember box keeps its layout state.
        if (credentials != null) {
            // 如果有保存的账号密码，则自动填充
            iphone_edit.setText(credentials[0]);
            code_edit.setText(credentials[1]);
            checkbox1.setChecked(true);
        }

        // Builds the clickable agreement links inside checkbox2's own label.
        setupAgreementText();

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordLoginActivity.this.finish();
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordLoginActivity.this,ForgotPasswordActivity.class);
                intent.putExtra("type", "unLogin");
                startActivity(intent);}
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordLoginActivity.this.finish();
            }
        });



        // One watcher is shared by both fields because afterTextChanged reads both EditTexts
        // directly and ignores which Editable changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty treats null and zero length alike, so whitespace alone still
                // counts as filled in.
                boolean isPhoneEmpty = TextUtils.isEmpty(iphone_edit.getText());
                boolean isPasswordEmpty = TextUtils.isEmpty(code_edit.getText());

                // The button's enabled state and its image are kept in step, blue when enabled and
                // gray when disabled.
                login_btn.setEnabled(!(isPhoneEmpty || isPasswordEmpty));

                if (login_btn.isEnabled()){
                    login_btn.setImageResource(R.mipmap.login_btn_blue);
                }else {
                    login_btn.setImageResource(R.mipmap.login_btn_gary);
                }
            }
        };

        iphone_edit.addTextChangedListener(textWatcher);
        // The saved values were set before the listeners were added, so no change event fired for
        // them. The watcher is then called once by hand, and the Editable it gets is not used, so
        // a prefilled form starts with an enabled button.
        code_edit.addTextChangedListener(textWatcher);
        // 记住的账号密码在上面已填入，按它们设置登录按钮
        textWatcher.afterTextChanged(code_edit.getText());

        // 登录按钮点击时登录，登录成功后保存账号密码
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查是否被锁定
                if (isAccountLocked()) {
                    // Only reached while locked, so the remaining time is between 1 ms and five
                    // minutes.
                    long remainingTime = getRemainingLockoutTime();
                    // Adding 59999 before dividing rounds up to whole minutes: 61000 ms gives
                    // 120999 / 60000 = 2, and 1 ms gives 1, so the message never shows zero.
                    ToastUtils.showCustomToast(PasswordLoginActivity.this,
                            "登录尝试次数过多，请" + ((remainingTime + 59999) / 60000) + "分钟后再试");
                    return;
                }

                // Without the agreement ticked, no check or network call is made; the dialog is
                // shown instead.
                if (checkbox2.isChecked()) {
                    // The pattern needs at least two of three kinds of character: letters, digits,
                    // and the listed symbols. Every character must also come from those sets.
                    // "abc123" and "123#" pass; "abcdef" fails for having one kind only, and "abc
                    // 123" fails because a space is not allowed.
                    if (!code_edit.getText().toString().matches(passwordPattern)) {
                        ToastUtils.showCustomToast(PasswordLoginActivity.this, "密码必须包含字母和数字，或字母和特殊字符，或数字和特殊字符");
                        return;
                    }
                    // 验证通过后再进行登录
                    LoginNetManager.passwordLogin(PasswordLoginActivity.this, iphone_edit.getText().toString(), code_edit.getText().toString(), countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                        // A successful login clears the lockout state before anything else, so a
                        // later failure counts from one again.
                        @Override
                        public void onSuccess(String token) {
                            // 登录成功，重置失败计数
                            resetLoginAttempts();
                            // 保存账号密码（根据checkbox1的状态决定是否保存）
                            spUtils.saveLoginCredentials(
                                    iphone_edit.getText().toString(),
                                    code_edit.getText().toString(),
                                    checkbox1.isChecked()
                            );

                            // The token from the login is used for the user info call. It is
                            // stored through TokenManager only when that call reports success, so
                            // other codes leave no stored token.
                            LoginNetManager.getUserInfo(PasswordLoginActivity.this, token, new LoginInterfaces() {
                                @Override
                                public void onSuccess(String code) {
                                    // The not-bound code is accepted without action, and any code
                                    // other than the two checked here does nothing either, leaving
                                    // the user on this screen.
                                    if (ErrCode2.CODE_ERROR_VX_NOT_BIND.equals(code)) {
                                        // 不处理3003
                                    } else if (ErrCode2.CODE_SUCCESS.equals(code)) {
                                        // 保存token到SharedPreferences
                                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                                        tokenManager.saveToken(token);

                                        Intent intent = new Intent(PasswordLoginActivity.this, HomeActivity.class);
                                        // CLEAR_TASK with NEW_TASK removes this screen and
                                        // everything below it, so back from home does not return
                                        // to login.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFail(String code) {
                                    // Only the authentication failure code is handled; any other
                                    // failure code from user info is ignored.
                                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                                        tokenManager.clearToken();
                                        // Integer.valueOf is safe here because code has just
                                        // matched the numeric string form of the enum's code.
                                        String message = ErrorCode.getMessageByCode(Integer.valueOf(code));
                                        ToastUtils.showCustomToast(PasswordLoginActivity.this, message);
                                        Intent intent = new Intent(PasswordLoginActivity.this, StartActivity.class);
                                        // CLEAR_TOP brings back an existing start screen and
                                        // removes the activities above it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                        }

                        // A failed login only updates the counter; a message appears only when the
                        // count reaches the limit.
                        @Override
                        public void onFail(String code) {
                            // 登录失败，增加失败计数
                            handleLoginFailure();
                        }
                    });

                } else {
                    // The dialog can tick checkbox2 but does not start the login, so the user must
                    // tap the button again.
                    showAgreementDialog();
                }
            }
        });

        // A one-element array lets the anonymous listener flip a captured local, since the local
        // itself must stay effectively final.
        final boolean[] isPasswordVisible = {false};
        primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPasswordVisible[0] = !isPasswordVisible[0];
                if (isPasswordVisible[0]) {
                    code_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    primary.setImageResource(R.mipmap.eyes_icon); // 显示
                } else {
                    code_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    primary.setImageResource(R.mipmap.eye_disable); // 隐藏
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                code_edit.setSelection(code_edit.getText().length());
            }
        });
    }

    // 检查账号是否被锁定
    private boolean isAccountLocked() {
        // Both conditions must hold: five or more failures and a last failure within 300000 ms.
        // After the window ends the count is not cleared, so the next failure locks again at once.
        return currentLoginAttempts >= MAX_LOGIN_ATTEMPTS &&
                (System.currentTimeMillis() - lastFailedAttemptTime) < LOCKOUT_DURATION;
    }

    // 获取剩余锁定时间
    private long getRemainingLockoutTime() {
        // Math.max keeps the result from going negative if this is called after the window has
        // ended.
        return Math.max(0, LOCKOUT_DURATION -
                (System.currentTimeMillis() - lastFailedAttemptTime));
    }

    // 处理登录失败
    private void handleLoginFailure() {
        // The time is updated on every failure, so each failure past the limit restarts the full
        // five minutes.
        currentLoginAttempts++;
        lastFailedAttemptTime = System.currentTimeMillis();

        // Uses >= rather than ==, so the message shows again on each failure beyond the fifth.
        if (currentLoginAttempts >= MAX_LOGIN_ATTEMPTS) {
            ToastUtils.showCustomToast(this, "登录尝试次数过多，请五分钟后再试");
        }
    }

    // 重置登录尝试次数
    private void resetLoginAttempts() {
        // A zero time also means any elapsed check against it is far beyond the lockout window.
        currentLoginAttempts = 0;
        lastFailedAttemptTime = 0;
    }

    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener(new CountryCodeDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, int callingCode) {
                // The selection applies only to later login taps; countryCodeText is refreshed so
                // the "+code" label sent to the server matches the choice.
                selectedCountryCode = countryCode;
                selectedCallingCode = callingCode;
                countryCodeText.setText("+" + selectedCallingCode);
            }
        });
        dialog.show();
    }

    private void setupAgreementText() {
        String fullText = "注册登录即代表同意《示例应用用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(fullText);

        // 获取用户协议和隐私政策的起始和结束位置
        int startUserAgreement = fullText.indexOf("《示例应用用户协议》");
        // indexOf returns the first match, and the end is start plus the title's length. This
        // gives a half-open range that covers the brackets as well.
        int endUserAgreement = startUserAgreement + "《示例应用用户协议》".length();

        // The privacy title appears once in the text, so its first match is the one meant.
        int startPrivacyPolicy = fullText.indexOf("《隐私政策》");
        int endPrivacyPolicy = startPrivacyPolicy + "《隐私政策》".length();

        // 创建 ClickableSpan 对象
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击用户协议时的操作
                Intent intent = new Intent(PasswordLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://mp.app.example/user-agreement.html");
                intent.putExtra("title", "示例应用用户协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base call applies the default link style first; the color and underline
                // settings that follow override it.
                super.updateDrawState(ds);
                // 设置文本颜色为 R.color.blue
                ds.setColor(ContextCompat.getColor(PasswordLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false); // 移除下划线
            }
        };

        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击《隐私政策》时的操作
                Intent intent = new Intent(PasswordLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://mp.app.example/privacy-policy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本颜色为 R.color.blue
                ds.setColor(ContextCompat.getColor(PasswordLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false); // 移除下划线
            }
        };

        // 应用 ClickableSpan 到相应的范围
        spannableString.setSpan(userAgreementClick, startUserAgreement, endUserAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyClick, startPrivacyPolicy, endPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置 SpannedString 到 TextView
        checkbox2.setText(spannableString);
        // LinkMovementMethod is what sends taps on the spans to their onClick; without it the
        // links in the checkbox label do nothing.
        checkbox2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showAgreementDialog() {
        // A fresh dialog is built on every call, so its listeners always capture this instance's
        // checkbox2.
        Dialog dialog = new Dialog(this);

        // 使用自定义的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog's content view becomes the root.
        View dialogView = inflater.inflate(R.layout.agreement_dialog_layout, null);

        TextView tvAgreement = dialogView.findViewById(R.id.tvAgreement);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        // 设置协议文本
        String agreementText = "• 《示例应用用户协议》\n• 《隐私政策》";
        SpannableString ss = new SpannableString(agreementText);

        // 获取用户协议和隐私政策的起始和结束位置
        int userAgreementStart = agreementText.indexOf("《示例应用用户协议》");
        int userAgreementEnd = userAgreementStart + "《示例应用用户协议》".length();

        int privacyPolicyStart = agreementText.indexOf("《隐私政策》");
        int privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length();

        // 设置用户协议的ClickableSpan
        ClickableSpan userAgreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 点击用户协议时的操作
                Intent intent = new Intent(PasswordLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://mp.app.example/user-agreement.html");
                intent.putExtra("title", "示例应用用户协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置为蓝色，并去除下划线
                ds.setColor(ContextCompat.getColor(PasswordLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 设置《隐私政策》的ClickableSpan
        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 点击《隐私政策》时的操作
                Intent intent = new Intent(PasswordLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://mp.app.example/privacy-policy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置为蓝色，并去除下划线
                ds.setColor(ContextCompat.getColor(PasswordLoginActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        };

        // 应用ClickableSpan到相应的文本范围
        ss.setSpan(userAgreementClickableSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyPolicyClickableSpan, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(ss);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // 点击取消按钮关闭Dialog
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // 点击确定按钮勾选复选框并关闭Dialog
        btnConfirm.setOnClickListener(v -> {
            // Ticking the box here has the same effect as ticking it by hand, so the next login
            // tap passes the agreement check.
            checkbox2.setChecked(true);
            dialog.dismiss();
        });

        // The content is set before the window attributes below are changed, and show is called
        // last.
        dialog.setContentView(dialogView);

        // 允许取消及点击外部关闭
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // 设置Dialog的窗口属性
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape and corners show instead
            // of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // 宽高均为300dp，居中显示
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }

        dialog.show();
    }

    /**
     * 设置状态栏样式
     */
    private void setStatusBarColor(String color) {
        // 获取当前的 Window 对象
        Window window = getWindow();

        // 清除状态栏透明标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 添加绘制系统栏背景的标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏的背景颜色
        window.setStatusBarColor(Color.parseColor(color));

        // 使用 WindowInsetsControllerCompat 设置状态栏图标颜色
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(window, window.getDecorView());

        // Light status bar appearance makes the icons dark, to contrast with the light background
        // color passed in from initView.
        if (windowInsetsControllerCompat != null) {
            windowInsetsControllerCompat.setAppearanceLightStatusBars(true); // true 表示状态栏图标为深色
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断是否是点击事件（按下时隐藏键盘）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only presses are checked, so moves and lifts pass straight through.
            View v = getCurrentFocus();
            // The keyboard is hidden when the focused view is an EditText and the press falls
            // outside it, for example on a button or on blank space.
            if (isShouldHideKeyboard(v, ev)) {
                KeyboardUtils.hideSoftInput(this);
            }
        }
        // The event is always passed on, so hiding the keyboard never takes away the touch from
        // the view underneath.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Null or non-EditText focus returns false, so the keyboard is left as it is.
        if (v != null && (v instanceof EditText)) {
            // 获取EditText视图在窗口中的位置
            int[] location = {0, 0};
            // Window coordinates are compared with the event's X and Y, which at the activity's
            // dispatch level are also relative to the window.
            v.getLocationInWindow(location);
            // For an EditText at left 40, top 200, width 600 and height 120, a press at (100, 250)
            // is inside and returns false, while one at (100, 400) returns true. The comparisons
            // are strict, so a press exactly on an edge counts as outside.
            int left = location[0], top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            // 判断点击位置是否在EditText视图内
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText，则不隐藏键盘
        return false;
    }
}

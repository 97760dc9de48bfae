/*
 * Verifies the user's current phone number by SMS code, then opens VerifyTwoActivity. The
 * send-code view (primary) is enabled only while the typed number is valid for the chosen region
 * and no resend countdown is running. validatePhoneNumber is what re-enables it, and the phone
 * text watcher, the country dialog and the end of the countdown all call it. The next button needs
 * exactly six code characters. isOutTime is the shared flag: startCountdown sets it after a
 * successful send, and while it is true validatePhoneNumber leaves primary untouched.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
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

public class VerifyActivity extends BaseActivity {
    private ImageView login_btn;
    private EditText iphone_edit, code_edit;
    private TextView primary, countryCodeText;
    private CountDownTimer countDownTimer;
    /**
     * True from a successful send until the 60-second timer finishes. While it is set, every
     * branch of validatePhoneNumber skips primary, so typing cannot re-enable sending during the
     * countdown.
     */
    private boolean isOutTime = false;
    private ImageView back;
    private TokenManager tokenManager;
    /**
     * ISO region given to libphonenumber as the default region when parsing, so it alone decides
     * validity. selectedCallingCode only drives the "+code" label, and that label's text is what
     * the send request carries.
     */
    private String selectedCountryCode = "CN"; // Default to China
    private int selectedCallingCode = 86; // Default to China's calling code

    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_verify_activity);
    }

    @Override
    protected void initView() {
        login_btn = findViewById(R.id.login_btn);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);
        back = findViewById(R.id.back);
        countryCodeText = findViewById(R.id.country_code_text);
        // Both start disabled. Only the text watchers set in initData enable them, so a screen
        // opened with empty fields cannot send or submit.
        primary.setEnabled(false);
        login_btn.setEnabled(false);

        // Set up country code display
        countryCodeText.setText("+" + selectedCallingCode);
        // The dialog is the only way to change the region.
        countryCodeText.setOnClickListener(v -> showCountryCodeDialog());
    }

    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener(new CountryCodeDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, int callingCode) {
                selectedCountryCode = countryCode;
                selectedCallingCode = callingCode;
                countryCodeText.setText("+" + selectedCallingCode);
                // Revalidates the current text, so a number typed before switching region is
                // rechecked at once instead of waiting for the next keystroke.
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Sets primary's state from the number. It is enabled with ver_code_back only when the text
     * parses and isValidNumber accepts it. Empty text, a parse exception or an invalid number all
     * give the disabled ver_code_back_no style. Each branch checks !isOutTime first so the
     * countdown style survives edits.
     */
    private void validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.length() > 0) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Text without a leading "+" is read as a national number of selectedCountryCode.
                // With a leading "+", the number's own country code is used and the region is
                // ignored. Unparseable text throws and falls into the catch below.
                PhoneNumber number = phoneUtil.parse(phoneNumber, selectedCountryCode);
                boolean isValid = phoneUtil.isValidNumber(number);

                Log.d("PhoneNumber", "Country code: " + selectedCountryCode +
                        ", Calling code: +" + selectedCallingCode +
                        ", Valid: " + isValid);

                if (isValid && !isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back);
                    primary.setEnabled(true);
                } else {
                    if (!isOutTime){
                        primary.setBackgroundResource(R.drawable.ver_code_back_no);
                        primary.setEnabled(false);
                    }

                }
            } catch (Exception e) {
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

    @Override
    protected void initData() {
        tokenManager = new TokenManager(getApplicationContext());
        back.setOnClickListener(v -> {
            finish();
        });
        // checkMobile receives the stored token, the number, the code and the fixed value "3". The
        // selected region is not passed on this request.
        login_btn.setOnClickListener(v -> {
            // Handle login button click
            LoginNetManager.checkMobile(VerifyActivity.this, tokenManager.getToken()
                    , iphone_edit.getText().toString(), code_edit.getText().toString(), "3", new LoginInterfaces() {
                        @Override
                        public void onSuccess(String code) {
                            // Only a CODE_SUCCESS reply moves on. Any other code delivered to
                            // onSuccess leaves the user on this screen with no message.
                            if (ErrCode2.CODE_SUCCESS.equals(code)) {
                                Intent intent = new Intent(VerifyActivity.this, VerifyTwoActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(String code) {
                            // Only the authentication-failed code is acted on, and other failures
                            // are silently ignored. Integer.valueOf runs only after the string
                            // matched that code's text, so it parses.
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager tokenManager = new TokenManager(getApplicationContext());
                                tokenManager.clearToken();
                                ToastUtils.showCustomToast(VerifyActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(VerifyActivity.this, StartActivity.class);
                                // CLEAR_TOP removes activities above an existing StartActivity in
                                // the task. finish() also drops this screen so back does not
                                // return to it without a token.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }


                    });

        });
        iphone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so primary's state follows the number as it is typed.
                validatePhoneNumber(s.toString());
            }
        });
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exact length test: 5 or 7 characters both disable the button, and the characters
                // themselves are not checked.
                if (s.toString().length() == 6) {
                    login_btn.setImageResource(R.mipmap.step_icon);
                    login_btn.setEnabled(true);
                } else {
                    login_btn.setImageResource(R.mipmap.login_btn_gary);
                    login_btn.setEnabled(false);
                }
            }
        });
        primary.setOnClickListener(v -> {
            // Sends the number, the fixed value "3", the "+code" label text and the region. The
            // countdown starts only on success, and failures change nothing.
            LoginNetManager.sendVerNumber(VerifyActivity.this
                    , iphone_edit.getText().toString(), "3", countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                        @Override
                        public void onSuccess(String code) {
                            startCountdown();
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });

        });
    }

    private void startCountdown() {
        // Disable send button and start countdown
        primary.setEnabled(false);
        // Set before the timer starts, so any validation triggered during the countdown leaves
        // primary disabled.
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Create countdown timer for 60 seconds
        countDownTimer = new CountDownTimer(60000, 1000) { // 60 seconds total, update every 1 second
            @Override
            public void onTick(long millisUntilFinished) {
                // Update button text with remaining seconds
                long seconds = millisUntilFinished / 1000;
                // Integer division rounds down; for example, 59,400 ms remaining shows 59s.
                primary.setText("重新获取(" + seconds + "s)");
            }

            @Override
            public void onFinish() {
                // Reset button state when countdown finishes
                primary.setText("获取验证码"); // Reset text to original
                // Must be cleared before revalidating; otherwise validatePhoneNumber would skip
                // every branch and primary would keep the disabled countdown style.
                isOutTime = false;
                validatePhoneNumber(iphone_edit.getText().toString());

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Important: Cancel the timer when activity is destroyed
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

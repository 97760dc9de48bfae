/*
 * Binds a new phone number. The user requests an SMS code for it, and the complete button submits
 * the number, the code, the "+code" label text and the region to updateMobile. The token that
 * updateMobile returns is passed to getUserInfo and saved only when that call also succeeds, after
 * which PhoneBindActivity opens. Code sending follows the same rules as the first verify screen:
 * primary is enabled only for a valid number outside the 60-second countdown tracked by isOutTime.
 * An authentication-failed reply from any of the three requests clears the stored token and
 * returns to StartActivity.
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
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;

public class VerifyTreeActivity extends BaseActivity {
    private ImageView complete_btn;
    private EditText iphone_edit;
    private EditText code_edit;
    private TextView primary;
    private TextView countryCodeText;
    private CountDownTimer countDownTimer;
    /**
     * True between a successful send and the timer's onFinish. validatePhoneNumber leaves primary
     * untouched while it is set.
     */
    private boolean isOutTime = false;
    private ImageView back;
    private TokenManager tokenManager;
    /**
     * Region used to parse and validate the number and sent with both requests.
     * selectedCallingCode only feeds the "+code" label.
     */
    private String selectedCountryCode = "CN"; // Default to China
    private int selectedCallingCode = 86; // Default to China's calling code

    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_verify_tree_activity);
    }

    @Override
    protected void initView() {
        complete_btn = findViewById(R.id.complete_btn);
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);
        back = findViewById(R.id.back);
        countryCodeText = findViewById(R.id.country_code_text);

        // Both start disabled until the text watchers below enable them.
        primary.setEnabled(false);
        complete_btn.setEnabled(false);

        // Both click handlers read tokenManager.getToken() when pressed, so it has to exist before
        // either button can be used.
        tokenManager = new TokenManager(getApplicationContext());

        // The chosen region changes parsing, so the dialog callback revalidates the number already
        // typed.
        countryCodeText.setOnClickListener(v -> showCountryCodeDialog());
    }

    @Override
    protected void initData() {
        back.setOnClickListener(v -> {
            finish();
        });

        complete_btn.setOnClickListener(v -> {
            // updateMobile receives the stored token, the new number, the six-character code, the
            // "+code" label text and the region.
            LoginNetManager.updateMobile(this, tokenManager.getToken()
                    , iphone_edit.getText().toString(), code_edit.getText().toString(), countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                        @Override
                        public void onSuccess(String token) {
                            // getUserInfo is called with the token just returned by updateMobile,
                            // not the stored one.
                            LoginNetManager.getUserInfo(VerifyTreeActivity.this, token, new LoginInterfaces() {
                                @Override
                                public void onSuccess(String result) {
                                    // Here `token` is the outer onSuccess argument, the new token;
                                    // this callback's own argument is named result.
                                    tokenManager.saveToken(token);
                                    // Reached only after getUserInfo succeeds. If it fails with
                                    // any other code, nothing is saved and the screen stays open.
                                    Intent intent = new Intent(VerifyTreeActivity.this, PhoneBindActivity.class);
                                    // CLEAR_TOP removes activities above an existing
                                    // PhoneBindActivity in the task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFail(String code) {
                                    // Here `code` is this callback's own failure code.
                                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                        // A local TokenManager that shadows the field, created
                                        // only to clear the token before leaving.
                                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                                        tokenManager.clearToken();
                                        ToastUtils.showCustomToast(VerifyTreeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                        Intent intent = new Intent(VerifyTreeActivity.this, StartActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFail(String code) {
                            // Handles an authentication failure from updateMobile itself. Other
                            // failure codes leave the screen unchanged with no message.
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager tokenManager = new TokenManager(getApplicationContext());
                                tokenManager.clearToken();
                                ToastUtils.showCustomToast(VerifyTreeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(VerifyTreeActivity.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
            );

        });


        // Set up phone number validation
        iphone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                validatePhoneNumber(s.toString());
            }
        });

        // Set up verification code validation
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches set the same icon, so only the enabled flag reflects whether
                // exactly six characters were entered; 5 or 7 both disable.
                if (s.toString().length() == 6) {
                    complete_btn.setImageResource(R.mipmap.complete_login_icon);
                    complete_btn.setEnabled(true);
                } else {
                    complete_btn.setImageResource(R.mipmap.complete_login_icon);
                    complete_btn.setEnabled(false);
                }
            }
        });

        // Set up verification code sending
        primary.setOnClickListener(v -> {
            // The same request shape as the first verify screen, carrying the number, "3", the
            // "+code" label text and the region. The countdown begins only on success.
            LoginNetManager.sendVerNumber(VerifyTreeActivity.this
                    , iphone_edit.getText().toString(), "3", countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                        @Override
                        public void onSuccess(String code) {
                            startCountdown();
                        }

                        @Override
                        public void onFail(String code) {
                            // Unlike the other screen's send handler, an authentication failure
                            // here also clears the token and leaves. Any other failure is ignored.
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager tokenManager = new TokenManager(getApplicationContext());
                                tokenManager.clearToken();
                                ToastUtils.showCustomToast(VerifyTreeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(VerifyTreeActivity.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        });
        // Initialize country code display
        countryCodeText.setText("+" + selectedCallingCode);
    }

    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener(new CountryCodeDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, int callingCode) {
                selectedCountryCode = countryCode;
                selectedCallingCode = callingCode;
                countryCodeText.setText("+" + selectedCallingCode);
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Enables primary with ver_code_back only when the text parses for selectedCountryCode and
     * isValidNumber accepts it. Empty text, a parse exception or an invalid number give
     * ver_code_back_no. Each branch is skipped while isOutTime holds.
     */
    private void validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.length() > 0) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Without a leading "+", the text is parsed as a national number of
                // selectedCountryCode. With one, its own country code wins. Unparseable text
                // throws into the catch.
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

    private void startCountdown() {
        primary.setEnabled(false);
        // Set before the timer starts so edits during the countdown cannot re-enable primary.
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            // Cancels any earlier timer so two timers never write the label at once.
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                // Integer division rounds down; for example, 59,400 ms remaining shows 59s.
                primary.setText("重新获取(" + seconds + "s)");
            }

            @Override
            public void onFinish() {
                primary.setText("获取验证码");
                // Cleared before revalidating so validatePhoneNumber can restore primary from the
                // number currently typed.
                isOutTime = false;
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating primary after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

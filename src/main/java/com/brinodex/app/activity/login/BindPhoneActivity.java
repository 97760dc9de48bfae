/*
 * Binds a phone number through an SMS verification code, then completes login by checking the
 * returned token and storing it. While the user types, validatePhoneNumber checks the number with
 * libphonenumber against the chosen region and enables the send-code button, while the login
 * button waits for a six-digit code. A successful send starts a 60-second countdown that keeps the
 * send button disabled through the shared isOutTime flag. Login calls bindNumber, then getUserInfo
 * on the token before saving it and opening HomeActivity. A PHONE_FORCED_OVER reply opens a
 * confirmation dialog, and confirming retries bindNumber with the force flag set to true.
 */
package com.brinodex.app.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.SelectDialog;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;

public class BindPhoneActivity extends BaseActivity {
    private EditText  iphone_edit,code_edit;
    private TextView primary,countryCodeText;
    private ImageView back,login_btn;
    /**
     * Kept as a field so that onDestroy and a later startCountdown can cancel a timer that is
     * still running.
     */
    private CountDownTimer countDownTimer;
    /**
     * True from a successful send until the countdown finishes. While it is true,
     * validatePhoneNumber leaves the send button alone, so editing the number cannot re-enable it
     * mid-countdown.
     */
    private boolean isOutTime = false;
    /**
     * Read from the "confirm" intent extra and passed as the force flag on the first bindNumber
     * call. The dialog retry always passes true instead.
     */
    private boolean confirm = false;
    /**
     * ISO region used as libphonenumber's default region and sent with both requests. It changes
     * only together with selectedCallingCode, in showCountryCodeDialog.
     */
    private String  selectedCountryCode = "CN";
    /**
     * Only shown, as "+86" in countryCodeText. The network calls read that text, so the
     * "+"-prefixed string is what they send, not this int.
     */
    private int selectedCallingCode = 86;

    @Override
    protected void initContentView() {
        setContentView(R.layout.bind_phone_activity);
    }

    @Override
    protected void initView() {
        setStatusBarColor();
        iphone_edit = findViewById(R.id.iphone_edit);
        code_edit = findViewById(R.id.code_edit);
        primary = findViewById(R.id.primary);
        back = findViewById(R.id.back);
        // The send-code button starts disabled and is enabled only after validatePhoneNumber
        // accepts a number.
        primary.setEnabled(false);
        login_btn = findViewById(R.id.login_btn);
        // Login stays disabled until the code watcher sees exactly six characters.
        login_btn.setEnabled(false);
        countryCodeText = findViewById(R.id.country_code_text);
        ImageView downLogin = findViewById(R.id.down_login);
        // Shows the default calling code before the user picks any country.
        countryCodeText.setText("+" + selectedCallingCode);
        
        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryCodeDialog();
            }
        });
        
        downLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryCodeDialog();
            }
        });

        // This gives a numeric keyboard but does not cap the length, so a seventh digit disables
        // login again through the watcher.
        code_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
 @Override
    protected void initData() {
     // Read here so the value is in place before any login click can use it.
     confirm = getIntent().getBooleanExtra("confirm", false);
     back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             finish();
         }
     });

        iphone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Revalidates on every edit, using the full text after the change.
                validatePhoneNumber(s.toString());
            }
        });

     code_edit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable editable) {
             // The length must be exactly 6. For example, "12345" and "1234567" keep login
             // disabled, while "123456" enables it.
             if(editable.toString().length()==6){
                 login_btn.setEnabled(true);
             }else {
                 login_btn.setEnabled(false);
             }

         }
     });

     primary.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Sends the raw number text, the displayed calling code such as "+86", the region and
             // "3". The countdown starts only in onSuccess, so a failed send leaves the button
             // enabled for another try.
             LoginNetManager.sendVerNumber(BindPhoneActivity.this,iphone_edit.getText().toString(), "3",countryCodeText.getText().toString(),selectedCountryCode,new LoginInterfaces(){
                 @Override
                 public void onSuccess(String code) {
                     startCountdown();
                 }

                 @Override
                 public void onFail(String code) {
                     // Only the "notNet" failure gives the user feedback; any other failure code
                     // is ignored.
                     if (code.equals("notNet")){
                         ToastUtils.showCustomToast(BindPhoneActivity.this, "This is a custom toast message.");

                     }
                 }
             });

         }
     });

     login_btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The first attempt uses the force flag taken from the intent.
             LoginNetManager.bindNumber(BindPhoneActivity.this,iphone_edit.getText().toString(),code_edit.getText().toString(),confirm,countryCodeText.getText().toString(),selectedCountryCode,new LoginInterfaces() {
                 @Override
                 public void onSuccess(String token) {
                     // The token is not saved until getUserInfo accepts it.
                     LoginNetManager.getUserInfo(BindPhoneActivity.this,token,new LoginInterfaces() {
                         @Override
                         public void onSuccess(String code) {
                             // The token is saved only when the code equals CODE_SUCCESS and
                             // differs from CODE_ERROR_VX_NOT_BIND. Any other code leaves the user
                             // on this screen with no message.
                             if(!ErrCode2.CODE_ERROR_VX_NOT_BIND.equals(code)){
                                 if(ErrCode2.CODE_SUCCESS.equals(code)){
                                     TokenManager tokenManager = new TokenManager(getApplicationContext());
                                     tokenManager.saveToken(token);
                                     Intent intent = new Intent(BindPhoneActivity.this, HomeActivity.class);
                                     // NEW_TASK with CLEAR_TASK clears the existing task, so this
                                     // screen leaves the back stack without a finish() call.
                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                     startActivity(intent);
                                 }
                             }
                         }
                         @Override
                         public void onFail(String code) {
                             // On authentication failure, clears the stored token, shows the
                             // mapped message and returns to StartActivity. Integer.valueOf
                             // succeeds here because the code has just matched the numeric
                             // AUTHENTICATION_FAILED code.
                             if(code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){
                                 TokenManager tokenManager = new TokenManager(getApplicationContext());
                                 tokenManager.clearToken();
                                 ToastUtils.showCustomToast(BindPhoneActivity.this,ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                 Intent intent = new Intent(BindPhoneActivity.this, StartActivity.class);
                                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                 startActivity(intent);
                                 finish();
                             }
                         }
                     });
                 }

                 @Override
                 public void onFail(String code) {
                     // On WX_AUTH_CODE_INVALID, shows that code's message and closes the screen.
                     // Other failure codes fall through to the next check.
                     if(ErrorCode.WX_AUTH_CODE_INVALID.getCode().toString().equals(code)){
                         ToastUtils.showCustomToast(BindPhoneActivity.this,ErrorCode.WX_AUTH_CODE_INVALID.getMessage());
                         finish();
                     }else if(ErrorCode.PHONE_FORCED_OVER.getCode().toString().equals(code)){
                         // Only the dialog's confirm callback triggers the retry; declining does
                         // nothing further.
                         new SelectDialog(BindPhoneActivity.this,"微信已绑定其他账户,是否继续绑定",new SelectDialog.OnLogoutListener() {
                             @Override
                             public void onConfirmLogout() {
                                 // The retry rereads both fields at the moment of confirming and
                                 // forces binding with true, whatever the intent flag was.
                                 LoginNetManager.bindNumber(BindPhoneActivity.this,iphone_edit.getText().toString(),code_edit.getText().toString(),true,countryCodeText.getText().toString(),selectedCountryCode,new LoginInterfaces() {
                                     @Override
                                     public void onSuccess(String token) {
                                         LoginNetManager.getUserInfo(BindPhoneActivity.this,token,new LoginInterfaces() {
                                             @Override
                                             public void onSuccess(String code) {
                                                 // Unlike the first path, only CODE_SUCCESS is
                                                 // checked here before saving the token.
                                                 if(ErrCode2.CODE_SUCCESS.equals(code)){
                                                     TokenManager tokenManager = new TokenManager(getApplicationContext());
                                                     tokenManager.saveToken(token);
                                                     Intent intent = new Intent(BindPhoneActivity.this, HomeActivity.class);
                                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                     startActivity(intent);
                                                 }
                                             }
                                             @Override
                                             public void onFail(String code) {
                                                 // Handles authentication failure the same way as the
                                                 // first attempt: clear the token, show the message
                                                 // and restart at StartActivity.
                                                 if(code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){
                                                     TokenManager tokenManager = new TokenManager(getApplicationContext());
                                                     tokenManager.clearToken();
                                                     ToastUtils.showCustomToast(BindPhoneActivity.this,ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                                     Intent intent = new Intent(BindPhoneActivity.this, StartActivity.class);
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
                             }
                         }).show();
                     }
                 }
             });
         }
     });

    }

    /**
     * Locks the send button and marks isOutTime before building the timer, so validation during
     * the countdown cannot unlock it. It then shows a per-second countdown and, at the end,
     * restores the label and reruns validation.
     */
    private void startCountdown() {
        primary.setEnabled(false);
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {  // 60秒倒计时，每秒更新一次
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59500 ms remaining displays as 59.
                primary.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
            }
            @Override
            public void onFinish() {
                // isOutTime is cleared before the validation call below; otherwise that call would
                // skip updating the button.
                primary.setText("获取验证码");
                isOutTime = false;
                // Re-enable the button using the same check as while typing
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        }.start();
    }

    /**
     * Opens the country picker, which changes the region and calling code only when the user makes
     * a selection.
     */
    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener(new CountryCodeDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, int callingCode) {
                selectedCountryCode = countryCode;
                selectedCallingCode = callingCode;
                countryCodeText.setText("+" + selectedCallingCode);
                // Revalidates because the same digits can be valid in one region and invalid in
                // another.
                validatePhoneNumber(iphone_edit.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Sets the send button to enabled or disabled, with the matching background, based on whether
     * libphonenumber judges the text a valid number for selectedCountryCode. Every branch does
     * nothing while isOutTime is true, so the countdown keeps control of the button.
     */
    private void validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.length() > 0) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The region is used only when the text has no leading "+". For text the library
                // cannot read as a number, parse throws, and the catch below handles it.
                Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber, selectedCountryCode);
                boolean isValidAndMatch = phoneUtil.isValidNumber(parsedNumber);
                Log.d("PhoneNumber", "Country code: " + selectedCountryCode + ", Calling code: +" + selectedCallingCode + ", Valid: " + isValidAndMatch);
                
                // A number can parse yet fail here; for example, a too-short entry disables the
                // button.
                if (isValidAndMatch && !isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back);
                    primary.setEnabled(true);
                } else if (!isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back_no);
                    primary.setEnabled(false);
                }
            } catch (Exception e) {
                Log.e("PhoneNumber", "Error parsing phone number: " + e.getMessage());
                if (!isOutTime) {
                    primary.setBackgroundResource(R.drawable.ver_code_back_no);
                    primary.setEnabled(false);
                }
            }
        } else if (!isOutTime) {
            primary.setBackgroundResource(R.drawable.ver_code_back_no);
            primary.setEnabled(false);
        }
    }
    /**
     * Gives the status bar a solid light color with dark icons.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#f1f8ff")); // 设置状态栏颜色
        // ORs in the light-status-bar flag so that other visibility flags already set are kept,
        // making status icons dark against the light color.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick and onFinish from updating views after the activity has been
        // destroyed.
        if( countDownTimer != null){
            countDownTimer.cancel();
        }

    }

}

/*
 * Runs an account-deletion request that needs an SMS code: the phone number is prefilled and
 * locked from the logged-in user, the code button asks for a code and then starts a 60-second
 * cooldown, and the next button unlocks only when the code field holds six characters. Pressing
 * next shows a confirmation dialog. On confirm, the phone, code, calling-code text and region code
 * go to EditManager.sendOutLoginNumber. Only after that succeeds is EditManager.account called
 * with the token and the reason and text from the starting intent. A successful second call opens
 * SubSuccessActivity and clears the stored token. The selected region and calling code are shared
 * by the country dialog, the code request and the deletion request.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.network.user.EditManager;
import com.brinodex.app.view.SelectDialog;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.widget.CountryCodeDialog;

public class ApplyLogoutActivity extends BaseActivity {

    private ImageView back, next;
    private EditText iphone_edit, code_edit;
    private TextView primary;
    private TextView countryCodeText;
    /**
     * True while the resend cooldown is running; startCountdown sets it and the timer's onFinish
     * clears it.
     */
    private boolean isOutTime = false ;
    private CountDownTimer countDownTimer ;
    private SelectDialog selectDialog ;
    /**
     * Default region and calling code until the country dialog replaces them; the two are kept as
     * a matching pair, here CN with 86.
     */
    private String selectedCountryCode = "CN" ;
    private int selectedCallingCode = 86 ;
    private TokenManager tokenManager;
    @Override
    protected void initContentView() {
        setContentView(R.layout.apply_activity);
    }

    @Override
    protected void initView() {

        next = findViewById(R.id.next);
        back = findViewById(R.id.back);
        iphone_edit = findViewById(R.id.iphone_edit);
        primary = findViewById(R.id.primary);
        code_edit = findViewById(R.id.code_edit);
        countryCodeText = findViewById(R.id.country_code_text);

        // Both buttons start disabled. initData enables the code button only when a mobile number
        // is known, and the text watcher enables next only at six characters.
        primary.setEnabled(false);
        next.setEnabled(false);

        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryCodeDialog();
            }
        });
    }

    @Override
    protected void initData() {

        tokenManager = new TokenManager(this);
        // The deletion reason and free text come from the previous screen and are captured here,
        // so the nested callbacks can pass them to EditManager.account.
        String selectedDictValue = getIntent().getStringExtra("selected_dict_value");
        String editContent = getIntent().getStringExtra("edit_content");
        UserBean userBean = AppContext.getInstance().getUserBean();
        // When the profile has a mobile number, the field is filled and locked so that the code
        // request and the deletion both use that number.
        if (userBean != null && userBean.getMobile() != null) {
            iphone_edit.setText(userBean.getMobile());
            iphone_edit.setEnabled(false);
            iphone_edit.setFocusable(false);
            iphone_edit.setClickable(false);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog = new SelectDialog(ApplyLogoutActivity.this, "是否注销账号", new SelectDialog.OnLogoutListener() {
                    @Override
                    public void onConfirmLogout() {
                        // The two requests are chained: the account call is made only inside the
                        // success callback of this call, so a failure here ends the flow before
                        // the account request is sent.
                        EditManager.sendOutLoginNumber(ApplyLogoutActivity.this, iphone_edit.getText().toString(), code_edit.getText().toString(),
                                countryCodeText.getText().toString(), selectedCountryCode, new AvatarInterfaces() {
                            @Override
                            public void onSuccess(String response) {
                                EditManager.account(ApplyLogoutActivity.this, tokenManager.getToken(), selectedDictValue, editContent, new AvatarInterfaces() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Intent intent = new Intent();
                                        intent.setClass(ApplyLogoutActivity.this, SubSuccessActivity.class);
                                        startActivity(intent);
                                        // The token is cleared after the success screen is
                                        // started; this activity itself is not finished here.
                                        tokenManager.clearToken();
                                    }
                                    @Override
                                    public void onFail(String error) {
                                    }
                                });
                            }
                            @Override
                            public void onFail(String error) {
                            }

                        });

                    }
                }) ;
                selectDialog.show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 在文本变化之前调用
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 在文本变化时调用
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here. At exactly 6 the button switches to the active
                // image and is enabled; at any other length, including 7 after an extra keystroke,
                // it reverts to the inactive image and is disabled.
                if (s.toString().length() == 6){
                    next.setImageResource(R.mipmap.primary9);
                    next.setEnabled(true);
                }else {
                    next.setImageResource(R.mipmap.primary8);
                    next.setEnabled(false);
                }
            }
        });

        primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same phone, calling-code text (e.g. "+86") and region code as the later
                // deletion request. The cooldown starts only after a success reply.
                LoginNetManager.sendVerNumber(ApplyLogoutActivity.this, iphone_edit.getText().toString(), "4",
                        countryCodeText.getText().toString(), selectedCountryCode, new LoginInterfaces() {
                            @Override
                            public void onSuccess(String code) {
                                startCountdown();
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                // Only the "notNet" failure produces a toast; because the cooldown
                                // never started, the button stays enabled for another try.
                                if (errorMessage.equals("notNet")){
                                    ToastUtils.showCustomToast(ApplyLogoutActivity.this, "This is a custom toast message.");
                                }
                            }
                        });
            }
        });

        // Shows the default calling code, +86, until the country dialog changes it.
        countryCodeText.setText("+" + selectedCallingCode) ;

        // Without a stored mobile number the code button stays disabled, so no code can be
        // requested from this screen.
        if (userBean != null && userBean.getMobile() != null) {
            primary.setBackgroundResource(R.drawable.ver_code_back);
            primary.setEnabled(true);
        }
    }

    private void showCountryCodeDialog() {
        CountryCodeDialog dialog = new CountryCodeDialog(this);
        dialog.setOnCountrySelectedListener(new CountryCodeDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, int callingCode) {
                // Both values are stored together, so later requests send the new region with its
                // matching calling code.
                selectedCountryCode = countryCode;
                selectedCallingCode = callingCode;
                countryCodeText.setText("+" + selectedCallingCode); // 更新区号显示
            }
        });
        dialog.show();
    }

    private void startCountdown() {

        primary.setEnabled(false); // 禁用按钮
        isOutTime = true;
        primary.setBackgroundResource(R.drawable.ver_code_back_out_time);
        // A second send before the first reply would otherwise leave the earlier timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer runs 60000 ms with a 1000 ms tick. The label shows whole seconds left by
        // integer division, so a tick at 59400 ms reads 59s. onFinish restores the label and
        // background and re-enables the button.
        countDownTimer = new CountDownTimer(60000, 1000) { // 60秒, 间隔1秒
            @Override
            public void onTick(long millisUntilFinished) {
                primary.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                primary.setText("获取验证码");
                isOutTime = false;
                primary.setBackgroundResource(R.drawable.ver_code_back);
                primary.setEnabled(true); // 重新启用按钮
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks that would otherwise keep updating the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

/*
 * About screen that shows the app version, closes on the back icon, copies the text of four info
 * fields to the clipboard on long press, and opens WebViewActivity with url and title extras for
 * the user agreement and privacy policy. Views are looked up in initView, the version label is
 * filled in initData, and listeners are attached in onCreate once super.onCreate has returned.
 */
package com.brinodex.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.app.BuildConfig;
import com.brinodex.app.R;

public class AboutActivity extends BaseActivity {

    private ImageView back;
    private TextView titleText;
    private TextView versionText;
    private TextView websiteText;
    private TextView emailText;
    private TextView vxText;
    private TextView timeText;
    private TextView userAgreementText;
    private TextView privacyPolicyText;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {

        getWindow().setStatusBarColor(Color.parseColor("#1A5599"));
        back = findViewById(R.id.back);
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.version_text);
        websiteText = findViewById(R.id.website);
        emailText = findViewById(R.id.email);
        vxText = findViewById(R.id.vx);
        timeText = findViewById(R.id.time);
        userAgreementText = findViewById(R.id.user_agreement);
        privacyPolicyText = findViewById(R.id.privacy_policy);
    }

    @Override
    protected void initData() {
        // 设置版本号
        if (versionText != null) {
            versionText.setText("版本号：" + BuildConfig.VERSION_NAME);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached after super.onCreate, so the view fields are set here only if
        // initView ran during that call; each registration checks for null and skips any view that
        // was not found.
        initListeners();
    }

    private void initListeners() {
        // 返回按钮
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        
        // 长按复制文字 - 网址
        setLongClickCopy(websiteText);
        
        // 长按复制文字 - 邮箱
        setLongClickCopy(emailText);
        
        // 长按复制文字 - 微信
        setLongClickCopy(vxText);
        
        // 长按复制文字 - 时间
        setLongClickCopy(timeText);

        // 用户协议点击事件
        if (userAgreementText != null) {
            userAgreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both policy links start WebViewActivity with the same two extras, url and
                    // title, so adding another link needs one more listener of this shape.
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://mp.app.example/user-agreement.html");
                    intent.putExtra("title", "示例应用用户协议");
                    startActivity(intent);
                }
            });
        }

        // 隐私协议点击事件
        if (privacyPolicyText != null) {
            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://mp.app.example/privacy-policy.html");
                    intent.putExtra("title", "隐私协议");
                    startActivity(intent);
                }
            });
        }
    }
    
    /**
     * The text is read from the view when it is pressed, not when the listener is attached, so
     * text set later is what gets copied.
     */
    private void setLongClickCopy(TextView textView) {
        if (textView != null) {
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String text = ((TextView) v).getText().toString();
                    // Empty text returns false, so the long press is not consumed and no toast
                    // appears; non-empty text is copied and returns true to consume the event.
                    if (text != null && !text.isEmpty()) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("复制内容", text);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(AboutActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}

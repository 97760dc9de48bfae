/*
 * Opens the system share sheet with a plain-text message made of the app name and the download
 * address in DOWNLOAD_URL.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;

/**
 * 分享应用：用系统分享发送应用名称和下载页地址。
 */
public class ShareAppActivity extends BaseActivity {
    // 下载页，与版本更新的下载地址同一主机
    private static final String DOWNLOAD_URL = "https://app-host.example/";
    private ImageView back;
    private TextView share_btn;

    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_share_activity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        share_btn = findViewById(R.id.share_btn);
    }

    @Override
    protected void initData() {
        back.setOnClickListener(v -> finish());
        share_btn.setOnClickListener(v -> {
            // ACTION_SEND with type text/plain offers every app that accepts plain text. The text
            // reads "recommend you use <app name>, download address: <DOWNLOAD_URL>".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "推荐你使用" + getString(R.string.app_name) + "，下载地址：" + DOWNLOAD_URL);
            // createChooser shows the picker on every click, titled "share to", instead of reusing
            // a remembered default app.
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        });
    }
}

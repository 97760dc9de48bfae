/*
 * Shows one web page whose title and address come from the starting intent's "title" and "url"
 * extras. Both the on-screen back arrow and the system back key go through onBackPressed, so they
 * step back through the page history in the same way.
 */
package com.brinodex.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.app.R;

/**
 * 网页页面（用户协议、隐私政策）：标题取 extra "title"，网址取 extra "url"。
 * 返回键先在网页历史中后退，没有历史时关闭页面。
 */
public class WebViewActivity extends BaseActivity {
    private ImageView back;
    private TextView title_text;
    private WebView webView;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title_text = findViewById(R.id.title_text);
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        title_text.setText(getIntent().getStringExtra("title"));
        // JavaScript is off by default in a WebView, so pages that depend on scripts need it
        // enabled here.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开，不跳转外部浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        // Routing the arrow through onBackPressed, rather than calling finish, lets it first walk
        // back through pages opened inside the WebView.
        back.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the WebView has no earlier page left to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

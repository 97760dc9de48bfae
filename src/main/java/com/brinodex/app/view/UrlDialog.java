/*
 * Shows a URL string in a dialog whose back button dismisses it. show(String) sets the text and
 * opens the window in immersive fullscreen with the navigation bar hidden.
 */
package com.brinodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinodex.app.R;

public class UrlDialog extends Dialog {
    private TextView back;
    private TextView url;
    public UrlDialog(Context context) {
        super(context);
        this.setContentView(R.layout.url_dialog_layout);
        init(context);
    }
    private void init(Context context) {
        back = findViewById(R.id.back);
        url = findViewById(R.id.url);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public void show(String urlStr) {
        // A null or empty string, or a dialog with no window, returns without showing anything.
        if (null==getWindow() || TextUtils.isEmpty(urlStr)) return;

        //隐藏底部导航栏
        url.setText(urlStr);
        // The window stays non-focusable until super.show() has applied the fullscreen flags. The
        // flag is cleared right after, so the window can take focus again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.show();
        //设置可以获取焦点
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}

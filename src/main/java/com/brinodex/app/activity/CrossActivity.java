/*
 * Shows one agency's score header and a radar chart of its per-item scores in a full-screen window
 * with the navigation bar hidden. initContentView binds the views and the back button. initView
 * hides the navigation bar, and onWindowFocusChanged hides it again whenever focus returns.
 * initData fills the header from intent extras, starts a score query when "agencyId" is present,
 * and registers the QueryScoresInterfaces callback. On success, each score entry becomes a
 * label/value RadarData plus a numeric value scaled by ten, and both lists go to RadarView. On an
 * authentication-failure code, the stored token is cleared and StartActivity is opened.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.institution.ScoresListBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.QueryScoresInterfaces;
import com.brinodex.app.view.RadarData;
import com.brinodex.app.view.RadarView;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CrossActivity extends BaseActivity {

    private RadarView radarView;
    private ImageView icon;
    private TextView title;
    private TextView title_en;
    private TextView fraction;
    private TextView time;
    private ImageView back;
    /**
     * Label and raw score string per item; it is appended to on each success and not cleared here.
     */
    List<RadarData> dataList = new ArrayList<>();
    /**
     * The same scores multiplied by ten, in the same order, so index i matches dataList index i.
     */
    List<Double> dataDList = new ArrayList<>();

    @Override
    protected void initContentView() {
        setContentView(R.layout.cross_activity);
        radarView = findViewById(R.id.radarView);
        icon=findViewById(R.id.icon);
        title=findViewById(R.id.title);
        title_en=findViewById(R.id.title_en);
        fraction=findViewById(R.id.fraction);
        back=findViewById(R.id.back);
        time=findViewById(R.id.time);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // 隐藏导航栏
        hideNavigationBar();
    }

    private void hideNavigationBar() {
        // Android 11+ (API 30+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
                windowInsetsController.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Android 10及以下
            View decorView = getWindow().getDecorView();
            // The two LAYOUT flags keep content laid out as if the bar were absent, so showing or
            // hiding it does not resize the layout.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // 布局延伸到导航栏区域
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE           // 保持布局稳定
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;      // 沉浸式粘性模式，用户滑动时临时显示，之后自动隐藏

            decorView.setSystemUiVisibility(uiOptions);

            // 监听系统UI变化，重新隐藏导航栏
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // 如果检测到导航栏显示了，重新隐藏它
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        // Re-applies the same flags whenever the hide-navigation bit comes back
                        // cleared, for example after the system shows the bar on user interaction.
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        Bundle bundle=getIntent().getExtras();

        // Each extra is applied only when non-empty, so the layout's defaults remain otherwise;
        // without "agencyId" no query is made and the chart stays empty.
        if(!TextUtils.isEmpty(bundle.getString("agencyId"))) {
            NetWorkManager.queryScoresList(bundle.getString("agencyId"));
        }
        if(!TextUtils.isEmpty(bundle.getString("score"))) {
            String score = bundle.getString("score");
            fraction.setText(score);
        }
        if(!TextUtils.isEmpty(bundle.getString("img_url"))){
            String img_url = bundle.getString("img_url");
            // The image path is appended to a fixed base address, and no_img is shown both while
            // loading and on failure.
            Glide.with(this)
                    .load("https://api.example/prod-api/"+img_url)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .into(icon);
        }
        if(!TextUtils.isEmpty(bundle.getString("name"))) {
            String name = bundle.getString("name");
            title.setText(name);
        }
        if(!TextUtils.isEmpty(bundle.getString("name_en"))) {
            String name_en = bundle.getString("name_en");
            title_en.setText(name_en);
        }

        if(!TextUtils.isEmpty(bundle.getString("warnTime"))) {
            String timeStr = bundle.getString("warnTime");
            // A warnTime of "x" displays as "更新时间:x".
            time.setText("更新时间:"+timeStr);
        }

        // Registers the success and failure handlers on NetWorkManager for the query started
        // above.
        interFaceCallBack();


    }

    @Override
    protected void setStatusBarWhite() {
        Window window = getWindow();
        // 清除透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加绘制状态栏背景标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.parseColor("#0D3665"));

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            // false requests light-colored status bar icons to go with the solid bar color set
            // above.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
    }

    private void interFaceCallBack() {
        NetWorkManager.setQueryScoresInterfaces(new QueryScoresInterfaces() {
            @Override
            public void onSuccess(ScoresListBean scoresListBean) {
                try{
                    for (int i=0;i<scoresListBean.getData().getAgencyScoresDTOList().size();i++){
                        RadarData freshData = new RadarData(scoresListBean.getData().getAgencyScoresDTOList().get(i).getScoresItem(),scoresListBean.getData().getAgencyScoresDTOList().get(i).getScores());
                        dataList.add(freshData);
                        // A score of "8.5" is stored as 85.0 here, while RadarData keeps "8.5". A
                        // null or non-numeric score throws; the catch below then leaves the lists
                        // partly filled and the chart is not updated.
                        dataDList.add(Double.parseDouble(scoresListBean.getData().getAgencyScoresDTOList().get(i).getScores())*10);
                    }
                    // Numeric values are passed before labels; both lists come from the same loop,
                    // so they have equal length.
                    radarView.setNumData(dataDList);
                    radarView.setDataList(dataList);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String errCode) {
                // Only the authentication-failure code is acted on; other codes leave the screen
                // unchanged. Because errCode equals that code's string, Integer.valueOf parses it.
                if(errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){
                    TokenManager manager = new TokenManager(getApplicationContext());
                    manager.clearToken();
                    ToastUtils.showCustomToast(CrossActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    Intent intent = new Intent(CrossActivity.this,StartActivity.class);
                    // CLEAR_TOP removes activities above an existing StartActivity, and finish
                    // closes this screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bar again on regaining focus, for example after a dialog or another app
        // brought it back.
        if (hasFocus) {
            hideNavigationBar();
        }
    }
}

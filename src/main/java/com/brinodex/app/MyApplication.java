/*
 * Application subclass that holds process-wide state. On creation it stores itself as a static
 * Context, runs CountryFlagMap.init() and keeps the IWXAPI returned by WXEntryActivity.initWeiXin
 * in the static sApi. It also owns three FilterAreaTwoEntity lists that start empty for each
 * instance; the getters return the list objects themselves, so every caller reads and fills the
 * same lists.
 */
package com.brinodex.app;

import android.app.Application;
import android.content.Context;

import com.brinodex.app.bean.FilterAreaTwoEntity;
import com.brinodex.app.util.CountryFlagMap;
import com.brinodex.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null for any call made before onCreate has run.
     */
    private static Context context;

    //用户authorization
    public static String token;
    //临时token
    public static String temporaryToken;
    private List<FilterAreaTwoEntity> countryList= new ArrayList<FilterAreaTwoEntity>();
    private List<FilterAreaTwoEntity> migrationTypeList= new ArrayList<FilterAreaTwoEntity>();

    private List<FilterAreaTwoEntity> crossBorderList= new ArrayList<FilterAreaTwoEntity>();

    public static IWXAPI sApi;

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取Context
        context = this;
        CountryFlagMap.init();
        sApi=WXEntryActivity.initWeiXin(this,"WECHAT_APP_ID_PLACEHOLDER");
    }

    // 提供访问Context的静态方法
    public static Context getContext() {
        return context;
    }


    public List<FilterAreaTwoEntity> getCountryList() {
        return countryList;
    }

    public List<FilterAreaTwoEntity> getMigrationTypeList() {
        return migrationTypeList;
    }
    public List<FilterAreaTwoEntity> getCrossBorderList() {
        return crossBorderList;
    }
}

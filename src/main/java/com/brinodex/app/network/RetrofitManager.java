/*
 * Builds one shared Retrofit instance on first use and hands the same one to every later caller.
 */
package com.brinodex.app.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 全局Retrofit。服务器地址取系统属性 api.base.url（测试与启动命令指向本机的替代服务器）。
 */
public class RetrofitManager {

    private static final String DEFAULT_BASE_URL = "https://api.example/prod-api/";

    private static Retrofit retrofit;

    /**
     * Synchronized so that concurrent first calls build only one instance; the api.base.url
     * property is read only at that moment, so it must be set before the first call.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Retrofit callbacks are posted to the main thread, so enqueue callbacks may touch
            // views and dialogs directly.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", DEFAULT_BASE_URL))
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

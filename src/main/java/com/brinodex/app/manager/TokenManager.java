/*
 * Keeps the login token under one key in a private SharedPreferences file; getToken gives null
 * until a token is saved, and again after clearToken.
 */
package com.brinodex.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录token，保存在SharedPreferences中
 */
public class TokenManager {

    private static final String PREFS_NAME = "token_prefs";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    public TokenManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        // apply writes to disk in the background but updates memory at once, so a getToken right
        // after already sees the change.
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public void clearToken() {
        prefs().edit().remove(KEY_TOKEN).apply();
    }
}

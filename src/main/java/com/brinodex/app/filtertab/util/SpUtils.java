/*
 * Saves, reads and clears a phone number and password in a private preferences file opened through
 * the application context.
 */
package com.brinodex.app.filtertab.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记住密码：账号和密码保存在SharedPreferences中（明文）。
 */
public class SpUtils {

    private static final String PREFS_NAME = "login_prefs";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PASSWORD = "password";

    private final SharedPreferences prefs;

    private SpUtils(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // SharedPreferences由系统缓存，每次取一个轻量的包装即可
    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    /**
     * @return {账号, 密码}；没有保存时返回null
     */
    public String[] getLoginCredentials() {
        String phone = prefs.getString(KEY_PHONE, null);
        String password = prefs.getString(KEY_PASSWORD, null);
        // Both keys must be present; if only one is stored, nothing counts as saved.
        if (phone == null || password == null) {
            return null;
        }
        return new String[]{phone, password};
    }

    /**
     * remember为false时清除已保存的账号密码
     */
    public void saveLoginCredentials(String phone, String password, boolean remember) {
        if (remember) {
            // apply writes to disk in the background, but a read right afterwards already sees the
            // new values in memory.
            prefs.edit().putString(KEY_PHONE, phone).putString(KEY_PASSWORD, password).apply();
        } else {
            prefs.edit().remove(KEY_PHONE).remove(KEY_PASSWORD).apply();
        }
    }
}

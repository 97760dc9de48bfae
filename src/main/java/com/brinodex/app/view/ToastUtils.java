/*
 * Shows a short toast through the application context, building it on the main looper whichever
 * thread calls.
 */
package com.brinodex.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，空文本或空Context时不提示
 */
public class ToastUtils {

    public static void showCustomToast(Context context, String text) {
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // On the main thread the toast shows at once; on any other thread it is queued on the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }
}

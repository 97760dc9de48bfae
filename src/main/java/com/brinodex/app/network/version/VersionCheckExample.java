/*
 * Runs an update check. It reads the installed app's versionCode and versionName and asks
 * VersionManager for the latest server version. When the server's versionCode is larger, it shows
 * an UpdateDialog whose confirm action starts an in-app APK download. Results, including failures,
 * end only in log output or the dialog, and nothing is returned to the caller. The Context must be
 * an Activity that is still alive when the asynchronous reply arrives, or no dialog appears.
 */
package com.brinodex.app.network.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brinodex.app.bean.AppVersionBean;
import com.brinodex.app.network.interfaces.version.VersionCheckCallback;
import com.brinodex.app.util.ApkDownloadManager;
import com.brinodex.app.view.UpdateDialog;

/**
 * 版本检查使用示例
 */
public class VersionCheckExample {

    private static final String TAG = "VersionCheckExample";

    /**
     * 检查更新
     *
     * @param context Activity 上下文
     */
    public static void checkUpdate(final Context context) {
        // A null Context stops the check before any request is sent.
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // 获取当前应用的版本号和版本名称
        final int currentVersionCode = getCurrentVersionCode(context);
        // Both values are read once here and captured by the callback, so the comparison uses the
        // version installed when the check started.
        final String currentVersionName = getCurrentVersionName(context);
        
        Log.d(TAG, "当前应用版本信息:");
        Log.d(TAG, "- versionName: " + currentVersionName);
        Log.d(TAG, "- versionCode: " + currentVersionCode);

        VersionManager.checkLatestVersion(context, new VersionCheckCallback() {
            @Override
            public void onSuccess(AppVersionBean bean) {
                Log.d(TAG, "========== 版本检查成功 ==========");
                
                if (bean.getData() != null) {
                    AppVersionBean.AppVersionData versionData = bean.getData();
                    
                    // 比较版本号，判断是否有新版本
                    Log.d(TAG, "当前应用版本号: " + currentVersionCode);
                    // Only versionCode decides; versionName is logged but never compared. For
                    // example, installed 11 against server 12 shows the dialog, while 12 against
                    // 12 logs that the app is current.
                    Log.d(TAG, "服务器最新版本号: " + versionData.getVersionCode());
                    
                    // 如果服务器版本号 > 当前版本号，则有新版本
                    if (versionData.getVersionCode() > currentVersionCode) {
                        Log.d(TAG, "发现新版本！");
                        Log.d(TAG, "新版本名称: " + versionData.getVersionName());
                        Log.d(TAG, "是否强制更新: " + (versionData.getForceFlag() == 1 ? "是" : "否"));
                        Log.d(TAG, "更新标题: " + versionData.getUpdateTitle());
                        Log.d(TAG, "更新内容: " + versionData.getUpdateContent());
                        Log.d(TAG, "下载地址: " + versionData.getDownloadUrl());
                        
                        // 检查是否必须更新
                        if (currentVersionCode < versionData.getMinVersionCode()) {
                            // minVersionCode and forceFlag affect only the log output here; the
                            // same dialog is shown whether or not the update is mandatory.
                            Log.w(TAG, "当前版本过低，必须更新！");
                        }
                        
                        // 显示更新对话框
                        showUpdateDialog(context, versionData);
                        
                    } else {
                        Log.d(TAG, "当前已是最新版本");
                    }
                } else {
                    // A successful reply with no data object ends here without a dialog.
                    Log.d(TAG, "服务器未返回版本数据");
                }
                
                Log.d(TAG, "================================");
            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "版本检查失败: " + msg);
            }
        });
    }

    /**
     * 获取当前应用的版本号（versionCode）
     *
     * @param context 上下文
     * @return 版本号
     */
    private static int getCurrentVersionCode(Context context) {
        // Looks up this app's own package. On NameNotFoundException it returns 0, which makes any
        // positive server versionCode count as newer.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本号失败: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 获取当前应用的版本名称（versionName）
     *
     * @param context 上下文
     * @return 版本名称
     */
    private static String getCurrentVersionName(Context context) {
        // Same lookup as getCurrentVersionCode, falling back to "Unknown", which is only logged.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本名称失败: " + e.getMessage());
            return "Unknown";
        }
    }

    /**
     * 显示更新提示对话框
     *
     * @param context      Activity 上下文
     * @param versionData  版本数据
     */
    private static void showUpdateDialog(Context context, final AppVersionBean.AppVersionData versionData) {
        // The dialog needs an Activity window, so an application or service Context is turned away
        // with a log line.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Context is not an Activity, cannot show dialog");
            return;
        }

        final Activity activity = (Activity) context;
        // The reply arrives asynchronously, so the Activity may have closed since checkUpdate was
        // called; in that case the dialog is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity is finishing or destroyed, cannot show dialog");
            return;
        }

        UpdateDialog updateDialog = new UpdateDialog(activity, versionData, new UpdateDialog.OnUpdateListener() {
            @Override
            public void onConfirmUpdate() {
                Log.d(TAG, "用户确认更新");
                // 开始下载 APK
                if (versionData.getDownloadUrl() != null && !versionData.getDownloadUrl().isEmpty()) {
                    try {
                        // 拼接完整下载地址
                        String fullDownloadUrl = versionData.getDownloadUrl();
                        // A download URL that does not start with "http" (a test that also matches
                        // "https") is treated as a path and prefixed with a fixed host.
                        if (!fullDownloadUrl.startsWith("http")) {
                            // 如果不是完整URL，则拼接域名
                            fullDownloadUrl = "https://app-host.example" + fullDownloadUrl;
                        }
                        
                        Log.d(TAG, "原始下载地址: " + versionData.getDownloadUrl());
                        Log.d(TAG, "完整下载地址: " + fullDownloadUrl);
                        
                        // 使用 ApkDownloadManager 下载 APK
                        ApkDownloadManager downloadManager = new ApkDownloadManager(activity);
                        // The download is started with the Activity as its context; any exception
                        // raised while starting it is caught below and only logged.
                        downloadManager.downloadApk(fullDownloadUrl);
                        Log.d(TAG, "开始应用内下载APK");
                        
                    } catch (Exception e) {
                        Log.e(TAG, "下载APK失败: " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "下载链接为空");
                }
            }

            @Override
            public void onCancelUpdate() {
                Log.d(TAG, "用户取消更新");
            }
        });

        updateDialog.show();
    }
}

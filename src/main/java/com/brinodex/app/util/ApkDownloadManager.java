/*
 * Downloads an APK with OkHttp into the app's external Downloads folder, then hands it to the
 * system installer. downloadApk shows a progress dialog when given a live Activity and enqueues
 * the request. The OkHttp callback then streams the body to disk on a background thread. Every
 * dialog update, every dismissal and the final installApk call are posted to the main thread
 * through mainHandler, and the progressDialog field is the state those posted tasks share.
 */
package com.brinodex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.brinodex.app.view.DownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * APK下载管理器
 * 使用OkHttp下载APK文件并自动安装
 */
public class ApkDownloadManager {
    private static final String TAG = "ApkDownloadManager";
    
    private Context context;
    private Handler mainHandler;
    /**
     * Set only in downloadApk and only when context is a live Activity; every posted task checks
     * it for null and isShowing, so with any other context no UI is touched.
     */
    private DownloadProgressDialog progressDialog;
    
    public ApkDownloadManager(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 下载并安装APK
     * @param apkUrl APK下载地址
     */
    public void downloadApk(String apkUrl) {
        // 显示下载进度对话框
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed Activity cannot host a dialog window, so the download goes
            // ahead without one.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                progressDialog = new DownloadProgressDialog(context);
                progressDialog.show();
            }
        }
        
        Log.d(TAG, "开始下载APK: " + apkUrl);
        
        // 使用OkHttp下载文件
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(apkUrl)
                .build();
        
        // enqueue returns at once and the callback runs later on an OkHttp worker thread, so
        // downloadApk never blocks and reports no result to its caller.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "下载失败: " + e.getMessage());
                
                // 在主线程中关闭进度对话框
                mainHandler.post(() -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status still arrives in onResponse, so it is checked here; the
                // response is closed because its body is never read on this path.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "下载失败，响应码: " + response.code());
                    response.close();
                    
                    // 在主线程中关闭进度对话框
                    mainHandler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                
                // 获取文件大小
                long totalBytes = response.body().contentLength();
                // contentLength is -1 when the server sends no length, and then the computed
                // progress stays 0 for the whole download.
                Log.d(TAG, "文件大小: " + totalBytes + " bytes");
                
                // 保存到应用外部存储的Download目录
                File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                
                // 写入文件
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(apkFile);
                    
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    long totalBytesRead = 0;
                    
                    // Copies the body in 8 KB chunks and posts one UI update per chunk; the
                    // percent is computed in long before the int cast, so 1,000,000 of 4,000,000
                    // bytes gives 25.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        
                        // 更新下载进度
                        final int progress = totalBytes > 0 ? (int) (totalBytesRead * 100 / totalBytes) : 0;
                        
                        // 在主线程中更新进度
                        mainHandler.post(() -> {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                    
                    outputStream.flush();
                    Log.d(TAG, "下载完成: " + apkFile.getAbsolutePath());
                    
                    // 在主线程中关闭进度对话框并安装APK
                    mainHandler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        installApk(apkFile);
                    });
                    
                } catch (Exception e) {
                    // Catches any failure while reading or writing; the dialog is closed, no
                    // install is attempted and the partly written file is not deleted.
                    Log.e(TAG, "保存文件失败: " + e.getMessage());
                    
                    // 在主线程中关闭进度对话框
                    mainHandler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });
                    
                } finally {
                    // 关闭流
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 安装APK文件
     * @param apkFile APK文件
     */
    private void installApk(File apkFile) {
        if (!apkFile.exists()) {
            Log.e(TAG, "APK文件不存在");
            return;
        }
        
        Log.d(TAG, "开始安装APK: " + apkFile.getAbsolutePath());
        
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a context that is not an Activity,
            // such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 使用FileProvider
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            // The authority used above is the package name plus .fileprovider and must match a
            // FileProvider declared in the manifest whose paths cover this file; the read grant
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            
            // 检查是否有安装未知来源应用的权限
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                // Lacking the unknown-sources permission only produces a warning; the installer
                // intent is still started.
                Log.w(TAG, "没有安装未知来源应用的权限");
            }
            
            context.startActivity(intent);
            Log.d(TAG, "启动安装界面成功");
            
        } catch (Exception e) {
            // Errors such as an IllegalArgumentException from getUriForFile or an
            // ActivityNotFoundException are only logged, so nothing signals that the install
            // failed.
            Log.e(TAG, "安装APK失败: " + e.getMessage(), e);
        }
    }
}

/*
 * Fetches the latest Android release record from the version endpoint and reports it through the
 * caller's callback. checkLatestVersion enqueues the request. handleResponse then runs from the
 * Retrofit callback: it reads the body, parses it with Gson and logs every field. It calls
 * onSuccess with the parsed AppVersionBean only when the JSON's own code is 200, and calls onFail
 * with a message otherwise.
 */
package com.brinodex.app.network.version;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brinodex.app.bean.AppVersionBean;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.version.VersionCheckCallback;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 版本管理类
 * 提供版本检查功能
 *
 */
public class VersionManager {

    private static final String TAG = "VersionManager";

    // 平台类型常量
    private static final String PLATFORM_ANDROID = "Android";

    // 业务状态码常量
    private static final int SUCCESS_CODE = 200;

    /**
     * 检查最新版本
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public static void checkLatestVersion(Context context, final VersionCheckCallback callback) {
        // Invalid arguments end the call with a log line only; no request is made and the callback
        // is never invoked.
        if (context == null || callback == null) {
            Log.e(TAG, "checkLatestVersion: Invalid parameters");
            return;
        }

        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpVersionService versionService = retrofit.create(HttpVersionService.class);
        // The platform query parameter is always the constant "Android".
        Call<ResponseBody> call = versionService.checkLatestVersion(PLATFORM_ANDROID);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Network call failed: " + t.getMessage(), t);
                callback.onFail("网络请求失败: " + t.getMessage());
            }
        });
    }

    /**
     * 处理响应数据
     * 解析JSON并打印出所有字段
     *
     * @param response 网络响应
     * @param callback 回调接口
     */
    private static void handleResponse(Response<ResponseBody> response, final VersionCheckCallback callback) {
        // A non-2xx status or a missing body skips parsing and reports the HTTP status; for
        // example, a 404 reply gives onFail("响应错误: 404").
        if (response.isSuccessful() && response.body() != null) {
            try {
                // 获取原始响应字符串
                String jsonString = response.body().string();
                
                // 打印完整JSON数据
                Log.d(TAG, "========== 版本检查响应数据 ==========");
                Log.d(TAG, "Response JSON: " + jsonString);
                Log.d(TAG, "=====================================");
                
                // 解析 JSON
                Gson gson = new Gson();
                // Gson returns null for an empty body, which is handled just below; malformed JSON
                // throws and is reported by the generic catch as a parse error.
                AppVersionBean bean = gson.fromJson(jsonString, AppVersionBean.class);
                
                if (bean == null) {
                    Log.e(TAG, "Failed to parse version bean");
                    callback.onFail("数据解析失败");
                    return;
                }

                // 打印解析后的所有字段
                Log.d(TAG, "========== 版本信息详情 ==========");
                Log.d(TAG, "Code: " + bean.getCode());
                Log.d(TAG, "Msg: " + bean.getMsg());
                
                // data may be absent even when code is 200, and the bean is still passed to
                // onSuccess, so callers check getData() themselves.
                if (bean.getData() != null) {
                    AppVersionBean.AppVersionData data = bean.getData();
                    Log.d(TAG, "--- 版本数据 ---");
                    Log.d(TAG, "版本ID: " + data.getId());
                    Log.d(TAG, "平台: " + data.getPlatform());
                    Log.d(TAG, "版本名称: " + data.getVersionName());
                    Log.d(TAG, "版本号: " + data.getVersionCode());
                    Log.d(TAG, "最低支持版本: " + data.getMinVersionCode());
                    Log.d(TAG, "是否强制更新: " + (data.getForceFlag() == 1 ? "是" : "否"));
                    Log.d(TAG, "更新标题: " + data.getUpdateTitle());
                    Log.d(TAG, "更新内容: " + data.getUpdateContent());
                    Log.d(TAG, "下载地址: " + data.getDownloadUrl());
                    Log.d(TAG, "发布时间: " + data.getPublishTime());
                    Log.d(TAG, "状态: " + getStatusText(data.getStatus()));
                    Log.d(TAG, "创建者: " + data.getCreateBy());
                    Log.d(TAG, "更新者: " + data.getUpdateBy());
                    Log.d(TAG, "创建时间: " + data.getCreateTime());
                    Log.d(TAG, "更新时间: " + data.getUpdateTime());
                } else {
                    Log.d(TAG, "版本数据为空");
                }
                
                // Success is decided by the code inside the JSON, not by the HTTP status. An HTTP
                // 200 reply whose code is anything but 200 goes to onFail with the server's msg.
                Log.d(TAG, "================================");

                // 业务状态码判断
                if (bean.getCode() == SUCCESS_CODE) {
                    // 请求成功，回调版本数据
                    callback.onSuccess(bean);
                } else {
                    // 业务失败，回调失败信息
                    callback.onFail(bean.getMsg());
                }

            } catch (IOException e) {
                // Reading the body failed partway; string() throws IOException when the stream
                // breaks.
                Log.e(TAG, "IO error: " + e.getMessage(), e);
                callback.onFail("读取响应失败: " + e.getMessage());
            } catch (Exception e) {
                // Catches Gson's parse exceptions and anything thrown by the callback's own
                // onSuccess or onFail, since those run inside this try.
                Log.e(TAG, "Parse error: " + e.getMessage(), e);
                callback.onFail("数据解析错误: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Response error: code=" + response.code());
            callback.onFail("响应错误: " + response.code());
        }
    }

    /**
     * 获取状态文本
     *
     * @param status 状态码
     * @return 状态文本
     */
    private static String getStatusText(int status) {
        // Turns the release status into a label used only in the log. 0, 1 and 2 have fixed
        // labels, and any other value becomes a generic label with the number, for example
        // "未知状态(5)".
        switch (status) {
            case 0:
                return "草稿";
            case 1:
                return "已发布";
            case 2:
                return "已废弃";
            default:
                return "未知状态(" + status + ")";
        }
    }
}

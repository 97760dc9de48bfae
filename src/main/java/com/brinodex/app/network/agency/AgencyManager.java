/*
 * Sends an agency application and reports the result through a callback. applyAgency shows a
 * loading dialog, builds the JSON body with AgencyRequestBodyBuilder and posts it through
 * HttpAgencyService, using a Bearer token read from TokenManager. Both Retrofit callbacks dismiss
 * the dialog first. A transport failure ends in onFail("isFail"). A reply goes to handleResponse,
 * which calls onSuccess with the server's msg. It calls onFail with "isFail" for HTTP or parsing
 * errors, or with the server's own code when that code is not the success code. Every failure path
 * also shows a toast.
 */
package com.brinodex.app.network.agency;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.agency.AgencyInterfaces;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 申请机构管理类
 * 处理申请机构相关的网络请求
 */
public class AgencyManager {
    private static final String TAG = "AgencyManager";
    /**
     * Passed to onFail for local or HTTP-level failures, as opposed to the code string the server
     * sends back.
     */
    private static final String FAIL_MESSAGE = "isFail";

    /**
     * 申请机构
     *
     * @param context 上下文
     * @param agencyName 机构名称
     * @param fullName 用户全名
     * @param officialUrl 官方URL
     * @param moreInfo 额外信息
     * @param callback 回调接口
     */
    public static void applyAgency(Context context, String agencyName, String fullName,
                                   String officialUrl, String moreInfo,
                                   AgencyInterfaces callback) {
        // Returns without showing a dialog or calling the callback, so the caller gets no notice
        // of this case.
        if (context == null || callback == null) {
            Log.e(TAG, "applyAgency: Invalid parameters");
            return;
        }

        // 显示加载动画
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // Shown before the request starts. Both onResponse and onFailure dismiss it, so it closes
        // whatever the outcome.
        loadingDialog.show();


        // 创建 ApiService
        HttpAgencyService apiService = RetrofitManager.getRetrofit().create(HttpAgencyService.class);

        // 构建请求Body
        RequestBody requestBody = AgencyRequestBodyBuilder.createApplyBody(
                agencyName, fullName, officialUrl, moreInfo);

        Call<ResponseBody> call = apiService.applyAgency(
                "Bearer " + getAccessToken(context), requestBody);

        // Asynchronous: applyAgency returns at once, and the result arrives only through the
        // callback.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                handleResponse(response, callback,context);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No HTTP response was received at all, so the toast reports no signal and not a
                // server error.
                loadingDialog.dismiss();
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
                Log.e(TAG, "applyAgency onFailure: ", t);
            }
        });
    }

    /**
     * 处理响应结果
     */
    private static void handleResponse(Response<ResponseBody> response,AgencyInterfaces callback, Context context) {
        try {
            // A non-2xx status counts as failure, and the body is never read.
            if (response == null || !response.isSuccessful()) {
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                callback.onFail(FAIL_MESSAGE);

                return;
            }

            // OkHttp's string() reads the whole body and closes it, so the body can be consumed
            // only once.
            String responseString = body.string();
            Log.d(TAG, "applyAgency response: " + responseString);

            JSONObject rootObject = new JSONObject(responseString);
            String respCode = rootObject.optString("code", "");

            // optString turns a numeric code into its text form, which is compared with the text
            // form of the success code. A missing code gives "" and so counts as failure.
            if (!ErrorCode.CODE_SUCCESS.getCode().toString().equals(respCode)) {
                callback.onFail(respCode);
                // The toast looks up the message by the integer value of the same field. optInt
                // gives 0 when the code is not numeric.
                ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(rootObject.optInt("code")));
                return;
            }

            String msg = rootObject.optString("msg", "申请提交成功");
            callback.onSuccess(msg);

        } catch (Exception e) {
            // This catches read errors from body.string() and malformed JSON. onSuccess is called
            // inside the try, so an exception it throws also lands here and triggers onFail.
            Log.e(TAG, "handleResponse error: ", e);
            callback.onFail(FAIL_MESSAGE);
            ToastUtils.showCustomToast(context, "数据解析失败");
        }
    }

    private static String getAccessToken(Context context) {
        // A new TokenManager is created on each call, so the current token is read afresh every
        // time.
        return new TokenManager(context).getToken();
    }
}

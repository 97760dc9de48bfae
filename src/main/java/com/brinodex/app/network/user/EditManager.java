/*
 * Sends user-profile requests (avatar upload, audit item, dictionary lookup, account deactivation,
 * feedback and a verification-code request) through the shared Retrofit instance, and turns each
 * reply into a call on the caller's AvatarInterfaces listener, with a toast on failure. Every
 * public method builds a service proxy, enqueues one asynchronous call and returns at once, so the
 * outcome arrives later in the Retrofit callback. Replies are JSON whose "code" field is compared
 * with ErrorCode.CODE_SUCCESS. setCode gives the listener that code on success, setBody gives it
 * the whole body text, and uploadAvatar parses its own reply for data.avatarPath.
 */
package com.brinodex.app.network.user;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.login.HttpLoginService;
import com.brinodex.app.network.login.RequestBodyBuilder;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

//接收返回数据
public class EditManager {
    /**
     * Uploads the file at the Uri's path as one multipart part. It reports success only when the
     * reply code matches CODE_SUCCESS and data.avatarPath is a non-empty string, and then passes
     * that path to onSuccess.
     */
    public static void uploadAvatar(Context context, String token, Uri imageUri, final AvatarInterfaces avatarInterfaces) {
        Retrofit retrofit = RetrofitManager.getRetrofit();
        UserBinService userBinService = retrofit.create(UserBinService.class);
        // 获取文件路径
        File file = new File(imageUri.getPath());

        // 构建请求体
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The part is sent under the form field name "file" with the file's own name, and the body
        // is always labelled image/jpeg.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // The token goes into the Authorization header unchanged; because the call is enqueued,
        // this method returns before any result exists.
        Call<ResponseBody> bodyCall = userBinService.uploadAvatar(token, body);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads the whole body into memory and closes it, so the body
                            // can be read only once.
                            String bodyStr = responseBody.string();
                            Log.e("jdoe", bodyStr);
                            JSONObject jObject = new JSONObject(bodyStr);
                            // optString and optJSONObject do not throw on missing keys: a reply
                            // without "code" gives "" and one without "data" leaves avatarPath
                            // empty, and both reach the failure branch instead of the catch block.
                            String code = jObject.optString("code", "");
                            String avatarPath = "";
                            JSONObject dataObject = jObject.optJSONObject("data");
                            if (dataObject != null) {
                                avatarPath = dataObject.optString("avatarPath", "");
                            }
                            // Both conditions are required; a success code with data
                            // {"avatarPath":""} still goes to onFail, carrying the success code.
                            if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code) && !avatarPath.isEmpty()) {
                                avatarInterfaces.onSuccess(avatarPath);
                            } else {
                                avatarInterfaces.onFail(code);
                                // The toast text is looked up by the numeric code; optInt yields 0
                                // when "code" is absent or not numeric.
                                ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(jObject.optInt("code")));
                            }
                        } else {
                            // A successful HTTP status with no body gives the data_null toast
                            // followed by onFail("isFail").
                            ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                            avatarInterfaces.onFail("isFail");
                        }
                    } else {
                        // For a non-2xx status the listener gets the generic "isFail" marker, not
                        // the HTTP status.
                        avatarInterfaces.onFail("isFail");
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                    }
                } catch (Exception e) {
                    // Reached on an IOException while reading the body or a JSONException from a
                    // non-JSON reply. It is also reached if the listener's own onSuccess or onFail
                    // throws, because those calls sit inside the try.
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                    avatarInterfaces.onFail("isFail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Posts an audit item built from auditType and content, and leaves reply handling to setCode,
     * so onSuccess receives only the code string.
     */
    public static void auditInfo(final Context context, String token, String auditType, String content, final AvatarInterfaces avatarInterfaces) {
        Retrofit retrofit = RetrofitManager.getRetrofit();
        UserBinService userBinService = retrofit.create(UserBinService.class);

        // 构建请求体
        RequestBody requestBody = RequestBodyBuilder.auditInfo(auditType, content);

        Call<ResponseBody> bodyCall = userBinService.auditInfo(token, requestBody);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                setCode(response, context, avatarInterfaces);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Fetches dictionary data for the given value with a GET and uses setBody, so on success the
     * listener receives the full JSON reply text and parses it itself.
     */
    public static void dictCode(final Context context, String token, String value, final AvatarInterfaces avatarInterfaces) {
        Retrofit retrofit = RetrofitManager.getRetrofit();
        UserBinService userBinService = retrofit.create(UserBinService.class);
        Call<ResponseBody> bodyCall = userBinService.dictCode(token, value);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                setBody(response, context, avatarInterfaces);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Shared reply handler for endpoints whose callers only need to know whether the request
     * succeeded. It compares the reply's "code" with CODE_SUCCESS and passes that code to
     * onSuccess or onFail.
     */
    private static void setCode(final Response<ResponseBody> response, Context context, final AvatarInterfaces avatarInterfaces) {
        try {
            String code = "";
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String bodyStr = responseBody.string();
                    Log.e("jdoe_setCode1", bodyStr);
                    JSONObject jObject = new JSONObject(bodyStr);
                    // getString throws when "code" is missing, which ends in the data_error toast
                    // and onFail("isFail"). A numeric code is returned as its text form, so it can
                    // still be compared with the string from ErrorCode.
                    code = jObject.getString("code");
                    if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                        avatarInterfaces.onSuccess(code);
                    } else {
                        avatarInterfaces.onFail(code);
                        ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(jObject.optInt("code")));
                    }
                } else {
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                    avatarInterfaces.onFail("isFail");
                }
            } else {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
            }
        } catch (Exception e) {
            ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
            avatarInterfaces.onFail("isFail");
        }
    }

    /**
     * Same checks and failure handling as setCode; the only difference is that onSuccess receives
     * the raw body string instead of the code.
     */
    private static void setBody(final Response<ResponseBody> response, Context context, final AvatarInterfaces avatarInterfaces) {
        try {
            String code = "";
            if (response.isSuccessful()) {

                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String bodyStr = responseBody.string();
                    Log.e("jdoe_setCode2", bodyStr);
                    JSONObject jObject = new JSONObject(bodyStr);
                    code = jObject.getString("code");
                    if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                        avatarInterfaces.onSuccess(bodyStr);//传递整个数据
                    } else {
                        avatarInterfaces.onFail(code);
                        ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(jObject.optInt("code")));
                    }
                } else {
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                    avatarInterfaces.onFail("isFail");
                }
            } else {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
            }
        } catch (Exception e) {
            ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
            avatarInterfaces.onFail("isFail");
        }

    }

    /**
     * Posts a reason type and content to the deactivation endpoint and reports the result through
     * setCode.
     */
    public static void account(final Context context, String token, String reasonType, String content, final AvatarInterfaces avatarInterfaces) {
        Retrofit retrofit = RetrofitManager.getRetrofit();
        UserBinService userBinService = retrofit.create(UserBinService.class);

        // 构建请求体
        RequestBody requestBody = RequestBodyBuilder.account(reasonType, content);

        Call<ResponseBody> bodyCall = userBinService.account(token, requestBody);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                setCode(response, context, avatarInterfaces);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Posts a feedback type and content; the reply is handled by setCode, the same as auditInfo
     * and account.
     */
    public static void feedback(final Context context, String token, String type, String content, final AvatarInterfaces avatarInterfaces) {
        Retrofit retrofit = RetrofitManager.getRetrofit();
        UserBinService userBinService = retrofit.create(UserBinService.class);

        // 构建请求体
        RequestBody requestBody = RequestBodyBuilder.feedback(type, content);

        Call<ResponseBody> bodyCall = userBinService.feedback(token, requestBody);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                setCode(response, context, avatarInterfaces);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                avatarInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * 发送验证码
     */
    public static void sendOutLoginNumber(final Context context, String phone, String code, String phoneCode, String nationCode, final AvatarInterfaces avatarInterfaces) {
        // The loading dialog is shown before the request and dismissed in both callbacks, so it
        // stays up until a reply or a failure arrives.
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        // 构建请求体
        RequestBody requestBody = RequestBodyBuilder.createBindNumberBody(phone, code, "4", false, phoneCode, nationCode);

        // This request uses HttpLoginService and takes no token argument. Its body is built with
        // the fixed arguments "4" and false alongside the phone data.
        Call<ResponseBody> bodyCall = httpLoginService.sendVerLoginNumber(requestBody);
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                setCode(response, context, avatarInterfaces);
                // Dismissal comes after setCode, so the dialog is still showing while the reply is
                // parsed and the listener runs.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
                avatarInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }
}

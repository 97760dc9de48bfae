/*
 * Wraps the message endpoints (unread count, clear unread, reply page, system page) in static
 * calls that each create the Retrofit service and go through enqueue. enqueue shows a
 * LoadingDialog, runs the call asynchronously, reads the body as text and checks its JSON code
 * field. Only a success code reaches the private BodyCallback's onSuccess, where each public
 * method builds its own result. Every failure reaches the caller's onFail with either the numeric
 * code as text or "isFail", and enqueue also requests a toast.
 */
package com.brinodex.app.network.news;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.bean.CommentPageResponse;
import com.brinodex.app.bean.news.CountNumBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.news.CommentPageCallback;
import com.brinodex.app.network.interfaces.news.NewsInterfaces;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 消息管理类：未读数、清空未读、回复我的、系统通知
public class NewsManager {
    private static final String TAG = "NewsManager";
    // 回复我的 page; named like the like page's "LIKE".
    private static final String COMMENT_MSG_TYPE = "COMMENT";

    // Receives the whole body once its code is 200, or the code as text / "isFail".
    private interface BodyCallback {
        void onSuccess(JSONObject jObject, String body);

        void onFail(String code);
    }

    // 未读数与最新系统消息
    public static void count(Context context, String token, NewsInterfaces newsInterfaces) {
        // A service proxy is created on each call from the shared Retrofit instance.
        NewsBinService service = RetrofitManager.getRetrofit().create(NewsBinService.class);
        enqueue(context, service.count(token), new BodyCallback() {
            @Override
            public void onSuccess(JSONObject jObject, String body) {
                // A missing data object gives an empty bean (count 0, no latest message).
                JSONObject data = jObject.optJSONObject("data");
                newsInterfaces.onSuccess(new Gson().fromJson(data != null ? data.toString() : "{}", CountNumBean.class));
            }

            @Override
            public void onFail(String code) {
                newsInterfaces.onFail(code);
            }
        });
    }

    // 清空未读
    public static void unreadMessage(Context context, String token, AvatarInterfaces avatarInterfaces) {
        NewsBinService service = RetrofitManager.getRetrofit().create(NewsBinService.class);
        enqueue(context, service.unreadMessage(token), new BodyCallback() {
            @Override
            public void onSuccess(JSONObject jObject, String body) {
                // The body's content is ignored; success is reported as the success code's text.
                avatarInterfaces.onSuccess(ErrorCode.CODE_SUCCESS.getCode().toString());
            }

            @Override
            public void onFail(String code) {
                avatarInterfaces.onFail(code);
            }
        });
    }

    // 回复我的（分页）
    public static void getCommentPage(Context context, String token, Integer pageSize, String cursor,
                                      Integer userId, CommentPageCallback callback) {
        // The message type here is always COMMENT_MSG_TYPE; getSystemPage takes it from the caller
        // instead.
        getPage(context, RetrofitManager.getRetrofit().create(NewsBinService.class)
                .getCommentPage(token, pageSize, cursor, COMMENT_MSG_TYPE, userId), callback);
    }

    // 系统通知（分页）
    public static void getSystemPage(Context context, String token, Integer pageSize, String cursor,
                                     String msgType, Integer userId, CommentPageCallback callback) {
        getPage(context, RetrofitManager.getRetrofit().create(NewsBinService.class)
                .getSystemPage(token, pageSize, cursor, msgType, userId), callback);
    }

    private static void getPage(Context context, Call<ResponseBody> call, CommentPageCallback callback) {
        enqueue(context, call, new BodyCallback() {
            @Override
            public void onSuccess(JSONObject jObject, String body) {
                // The whole body, not just its data object, is parsed into CommentPageResponse; a
                // Gson error thrown here is caught in enqueue and turns into onFail("isFail").
                callback.onSuccess(new Gson().fromJson(body, CommentPageResponse.class));
            }

            @Override
            public void onFail(String code) {
                callback.onFail(code);
            }
        });
    }

    private static void enqueue(Context context, Call<ResponseBody> call, BodyCallback callback) {
        // The dialog is shown before the call is queued and dismissed first thing in both Retrofit
        // callbacks, so it closes whatever the outcome.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    // A non-2xx HTTP status never reaches the JSON code check.
                    if (!response.isSuccessful()) {
                        callback.onFail("isFail");
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail("isFail");
                        return;
                    }
                    // string() consumes the body, so it is read once here and the same text goes
                    // to both the JSON parse and the callback.
                    String body = responseBody.string();
                    Log.d(TAG, "Response: " + body);
                    JSONObject jObject = new JSONObject(body);
                    // A missing or non-numeric code field becomes -1, which takes the failure
                    // branch and reports "-1".
                    int code = jObject.optInt("code", -1);
                    if (code == ErrorCode.CODE_SUCCESS.getCode()) {
                        callback.onSuccess(jObject, body);
                    } else {
                        callback.onFail(String.valueOf(code));
                        ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(code));
                    }
                } catch (Exception e) {
                    // The catch covers malformed JSON and also any exception thrown from the
                    // callback's onSuccess, such as a Gson parse error.
                    Log.e(TAG, "处理响应错误: " + e.getMessage());
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                    callback.onFail("isFail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and timeouts land here with no HTTP response; the caller sees
                // "isFail", as for the other failures that carry no code.
                loadingDialog.dismiss();
                callback.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }
}

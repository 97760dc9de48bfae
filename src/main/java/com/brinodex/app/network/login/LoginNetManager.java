/*
 * Sends the app's login and account requests over Retrofit and reports each result to a
 * LoginInterfaces listener. Each public method builds a request body with RequestBodyBuilder,
 * often shows a LoadingDialog, and enqueues the call asynchronously. The response then goes
 * through one of three paths: setToken, which passes the token from the response's data object to
 * onSuccess; setCode, which passes only the success code; or inline parsing in wxLogin and
 * getUserInfo. Every path reads the same JSON envelope of code, msg and data, and treats a call as
 * successful only when code matches ErrorCode.CODE_SUCCESS. Failures call onFail with either the
 * server's code or "isFail", and show a toast unless the code is PHONE_FORCED_OVER in setToken.
 */
package com.brinodex.app.network.login;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.AppContext;
import com.brinodex.app.MyApplication;
import com.brinodex.app.R;
import com.brinodex.app.bean.DeviceInfoReqVO;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.util.DeviceInfoUtil;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 登录相关网络请求接口类
 */
public class LoginNetManager {

    /**
     * Sends the given token together with device info. setToken reads the response, so on success
     * the listener receives the token found in the response's data object, not the token that was
     * passed in.
     */
    public static void oneLogin(Context context, String token, LoginInterfaces loginInterfaces){

        // A new dialog is created for each call and has to be closed on every path. onFailure
        // dismisses it here, and on a response setToken dismisses it.
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        Retrofit retrofit = RetrofitManager.getRetrofit();
        // retrofit.create builds a new service proxy every time, and every method in this class
        // repeats that step instead of keeping the proxy.
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        // 获取设备信息
        DeviceInfoReqVO deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
        RequestBody requestBody = RequestBodyBuilder.createOneBodyWithDeviceInfo(token, deviceInfo);

        Call<ResponseBody> call = httpLoginService.oneLogin(requestBody);

        // enqueue returns at once, so oneLogin returns before the listener is called. Afterwards
        // exactly one of onResponse or onFailure runs.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                setToken(response,loginInterfaces,context,loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure handles calls that got no HTTP response at all, so there is no server
                // code and the fixed "isFail" is sent. Here onFail runs before dismiss, while most
                // other methods dismiss last.
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
            }
        });

    }

    /**
     * Has the same request shape as oneLogin, with unionId in place of the token, but shows no
     * loading dialog. It parses the response inline with setToken's rules, except that every
     * failing code gets a toast, PHONE_FORCED_OVER included.
     */
    public static void wxLogin(Context context,String unionId, LoginInterfaces loginInterfaces){

        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        // 获取设备信息
        DeviceInfoReqVO deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
        RequestBody requestBody = RequestBodyBuilder.createWXBodyWithDeviceInfo(unionId, deviceInfo);

        Call<ResponseBody> call = httpLoginService.wxLogin(requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // isSuccessful is true only for HTTP 2xx. A 4xx or 5xx status, or a missing
                    // body, goes to the get_net_error branch, even when the error body carries a
                    // JSON code.
                    if (response.isSuccessful() && response.body() != null) {
                        // string() reads and consumes the body stream. It is read once into
                        // responseString, and all parsing works from that copy.
                        String responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        Log.e("devtag11123", "response length: " + responseString.length());

                        // optString turns a numeric JSON code into its text, so 1001 and "1001"
                        // both compare as "1001". A missing code becomes "", which never matches
                        // the success code.
                        String code = jsonObject.optString("code", "");
                        if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null) {
                                String token = dataObject.optString("token", "");
                                // A success code alone is not enough. A missing data object and an
                                // empty token both end in onFail("isFail") with the data_null
                                // toast.
                                if (!token.isEmpty()) {
                                    loginInterfaces.onSuccess(token);
                                } else {
                                    loginInterfaces.onFail("isFail");
                                    ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                                }
                            } else {
                                loginInterfaces.onFail("isFail");
                                ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                            }
                        } else {
                            // The listener gets the server's code before the toast appears. The
                            // server's msg is shown if present; otherwise the ErrorCode lookup by
                            // numeric code below supplies the text.
                            loginInterfaces.onFail(code);
                            String msg = jsonObject.optString("msg", "");
                            if (msg.isEmpty()) {
                                // optInt reads an empty or non-numeric code as 0, which has no
                                // message, so the listener receives onFail once.
                                msg = ErrorCode.getMessageByCode(jsonObject.optInt("code"));
                            }
                            ToastUtils.showCustomToast(context, msg);
                        }
                    } else {
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        loginInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    // This catch receives a JSONException from a malformed body, an IOException
                    // from reading it, and any exception thrown by the listener inside the try.
                    // All of them are reported as "isFail".
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                    loginInterfaces.onFail("isFail");
                    Log.e("devtag", e.getMessage()+"_wxLogin");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // String.valueOf turns a null message into the text "null", so logging cannot
                // throw here.
                Log.e("devtag12343", String.valueOf(t.getMessage()));
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
            }
        });
    }

    /**
     * Fetches the profile for the given token and shows no loading dialog. On success it fills a
     * UserBean, stores it in AppContext, and only then calls onSuccess with the code string, not
     * with the user data.
     */
    public static void getUserInfo(Context context,String token,LoginInterfaces loginInterfaces){

        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);

        Call<ResponseBody> call = httpLoginService.getUserInfo(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        // Logs the complete response body, including every profile field.
                        Log.e("devtag",responseString+"_getUserInfo");

                        JSONObject jsonObject = new JSONObject(responseString);

                        String code = jsonObject.optString("code", "");
                        if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {

                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null) {
                                // Each field is read with a default, so a missing key gives 0 or
                                // "" instead of throwing. optInt also falls back to 0 when a value
                                // is not numeric, for example "abc" for userId.
                                UserBean userBean = new UserBean();
                                userBean.setUserId(dataObject.optInt("userId", 0));
                                userBean.setNickName(dataObject.optString("nickName", ""));
                                userBean.setPhoneCode(dataObject.optString("phoneCode", ""));
                                userBean.setNationCode(dataObject.optString("nationCode", ""));
                                userBean.setMobile(dataObject.optString("mobile", ""));
                                userBean.setStatus(dataObject.optInt("status", 0));
                                userBean.setDelFlag(dataObject.optInt("delFlag", 0));
                                userBean.setAvatar(dataObject.optString("avatar", ""));
                                // isNull is true both for an absent key and for a JSON null. It is
                                // checked first because optString would turn a JSON null into the
                                // text "null", so these four fields stay a real null instead.
                                userBean.setSex(dataObject.isNull("sex") ? null : dataObject.optString("sex"));
                                userBean.setLocation(dataObject.isNull("location") ? null : dataObject.optString("location"));
                                userBean.setBio(dataObject.isNull("bio") ? null : dataObject.optString("bio"));
                                userBean.setMigrationStatus(dataObject.isNull("migrationStatus") ? null : dataObject.optString("migrationStatus"));
                                // The counts are stored as strings: a numeric 12 becomes "12", and
                                // a missing key gives "0".
                                userBean.setFollowersCount(dataObject.optString("followersCount", "0"));
                                userBean.setFollowingCount(dataObject.optString("followingCount", "0"));

                                // 处理userInfoStatus子对象
                                JSONObject statusObject = dataObject.optJSONObject("userInfoStatus");
                                // When userInfoStatus is absent, setUserInfoStatus is never
                                // called, so the bean keeps whatever default UserBean gives that
                                // field.
                                if (statusObject != null) {
                                    UserBean.userInfoStatus userInfoStatus = new UserBean.userInfoStatus();
                                    // optBoolean accepts true or false and the strings "true" or
                                    // "false". Any other value, or a missing key, reads as false.
                                    userInfoStatus.setBioAuditingFlag(statusObject.optBoolean("bioAuditingFlag", false));
                                    userInfoStatus.setNickNameAuditingFlag(statusObject.optBoolean("nickNameAuditingFlag", false));
                                    userInfoStatus.setAvatarAuditingFlag(statusObject.optBoolean("avatarAuditingFlag", false));
                                    userBean.setUserInfoStatus(userInfoStatus);
                                }

                                //将数据传入全局bean
                                AppContext.getInstance().setUserBean(userBean);
                                // The bean is stored just before this call, so a listener can
                                // already read it from AppContext inside onSuccess.
                                loginInterfaces.onSuccess(code);
                            } else {
                                ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                                // A success code with no data object reports onFail with that
                                // success code itself, not "isFail". A listener that compares the
                                // code must allow for this.
                                loginInterfaces.onFail(code);
                            }
                        } else {
                            loginInterfaces.onFail(code);
                            String msg = jsonObject.optString("msg", "");
                            if (msg.isEmpty()) {
                                // An empty or non-numeric code reads as 0, which has no message,
                                // so the listener hears only onFail(code).
                                msg = ErrorCode.getMessageByCode(jsonObject.optInt("code"));
                            }
                            ToastUtils.showCustomToast(context, msg);
                        }
                    } else {
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        loginInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                    // This path passes the exception's message instead of "isFail", unlike the
                    // catch blocks in the other methods.
                    loginInterfaces.onFail(e.getMessage());
                    Log.e("devtag", "getUserInfo error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // There is no dialog to close here; the method only shows a toast and reports
                // "isFail".
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
            }
        });
    }

    /**
     * Requests a verification message for the given mobile, scene, phoneCode and nationCode. No
     * token or device info is sent, and setCode handles the result, so success passes only the
     * code.
     */
    public static void sendVerNumber(Context context, String mobile,String scene,String phoneCode,String nationCode,
                                     LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        RequestBody requestBody = RequestBodyBuilder.createSendNumberBody(mobile,scene,phoneCode,nationCode);

        Call<ResponseBody> call = httpLoginService.sendVerNumber(requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // setCode closes the dialog before it parses anything, so this line is the only
                // dismissal the response path needs.
                setCode(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loadingDialog.dismiss();
                loginInterfaces.onFail("isFail");
            }
        });
    }

    /**
     * The header token comes from MyApplication.temporaryToken, not from a parameter, so it has to
     * be set before this call. The scene is fixed to "3", and uniqueFlag is passed through.
     */
    public static void bindNumber(Context context,String mobile,String code,boolean uniqueFlag,String phoneCode, String nationCode ,LoginInterfaces loginInterfaces){

            // Sends device info in the body and the temporary token as a separate argument.
            // setToken reads the response, so on success the listener receives the token from
            // data.token.
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            Retrofit retrofit = RetrofitManager.getRetrofit();
            HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
            DeviceInfoReqVO deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
            RequestBody requestBody = RequestBodyBuilder.createBindNumberBodyWithDeviceInfo(mobile, code, "3", uniqueFlag, phoneCode, nationCode, deviceInfo);

            Call<ResponseBody> call = httpLoginService.bindNumber(MyApplication.temporaryToken,requestBody);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    setToken(response, loginInterfaces, context, loadingDialog);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                    loginInterfaces.onFail("isFail");
                    loadingDialog.dismiss();
                }
            });
    }

    /**
     * Logs in with mobile, code and the phone prefixes, without any token argument, unlike
     * bindNumber.
     */
    public static void sendVerLoginNumber(Context context,String mobile,String code,String phoneCode, String nationCode ,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        // 获取设备信息
        DeviceInfoReqVO deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
        // Same builder as bindNumber, with the scene fixed to "1" and uniqueFlag fixed to false.
        // The token from the response is handed on through setToken.
        RequestBody requestBody = RequestBodyBuilder.createBindNumberBodyWithDeviceInfo(mobile, code, "1", false, phoneCode, nationCode, deviceInfo);

        Call<ResponseBody> call = httpLoginService.sendVerLoginNumber(requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The listener gets the token from data.token, or "isFail" when data or the token
                // is missing.
                setToken(response, loginInterfaces, context, loadingDialog);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Only the token is sent. No local state is cleared here, and setCode reports the outcome as a
     * code string.
     */
    public static void exitLogin(Context context,String token,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        Call<ResponseBody> call = httpLoginService.exitLogin(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                setCode(response, loginInterfaces, context, loadingDialog);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The token travels as its own argument, and the mobile, code and scene go in the body. The
     * result is only a success or failure code, reported through setCode.
     */
    public static void checkMobile(Context context,String token,String mobile,String code,String scene,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        RequestBody requestBody = RequestBodyBuilder.checkMobileBody(mobile, code, scene);

        Call<ResponseBody> call = httpLoginService.checkMobile(token,requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                setCode(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uses the logged-in token with the new password and its confirmation. Success is reported with
     * the code only.
     */
    public static void updatePassword(Context context, String token, String password,String confirmPassword, LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);
        // Both passwords are sent exactly as given, with no comparison on this side, so the server
        // decides whether they match.
        RequestBody requestBody = RequestBodyBuilder.updatePassword(password,confirmPassword);
        Call<ResponseBody> call = httpLoginService.updatePassword(token,requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                setCode(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Works like updatePassword, but also sends the mobile in the body. The result is reported
     * through setCode.
     */
    public static void resetPassword(Context context, String token, String password,String confirmPassword, String mobile,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);

        RequestBody requestBody = RequestBodyBuilder.resetPassword(password,confirmPassword,mobile);
        Call<ResponseBody> call = httpLoginService.resetPassword(token,requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                setCode(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends phone, password and device info without a token. setToken then gives the listener the
     * token from the response.
     */
    public static void passwordLogin(Context context,String phone,String password,String phoneCode,String nationCode, LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);

        // 获取设备信息
        DeviceInfoReqVO deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
        RequestBody requestBody = RequestBodyBuilder.passwordLoginWithDeviceInfo(phone, password, phoneCode, nationCode, deviceInfo);

        Call<ResponseBody> call = httpLoginService.passwordLogin(requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                setToken(response, loginInterfaces, context, loadingDialog);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uses setToken instead of setCode, so success needs a non-empty data.token, and the listener
     * receives that new token rather than a code.
     */
    public static void updateMobile(Context context,String token,String mobile,String code,String phoneCode,String nationCode,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);

        RequestBody requestBody = RequestBodyBuilder.updateMobile(mobile,code,phoneCode,nationCode);
        Call<ResponseBody> call = httpLoginService.updateMobile(token,requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                setToken(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Only the phone number goes in the body, with the token as its own argument. setCode reports
     * the result.
     */
    public static void checkBind(Context context,String token,String phone,LoginInterfaces loginInterfaces){

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Retrofit retrofit = RetrofitManager.getRetrofit();
        HttpLoginService httpLoginService = retrofit.create(HttpLoginService.class);

        RequestBody requestBody = RequestBodyBuilder.checkBind(phone);
        Call<ResponseBody> call = httpLoginService.checkBind(token,requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                setCode(response, loginInterfaces, context, loadingDialog);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast(context,context.getString(R.string.no_signal));
                loginInterfaces.onFail("isFail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Shared response handler for calls whose success carries no payload. The listener receives
     * the success code string through onSuccess, or a failure code or "isFail" through onFail.
     */
    private static void setCode(Response<ResponseBody> response, LoginInterfaces loginInterfaces, Context context, LoadingDialog loadingDialog) {

        // The dialog is dismissed before parsing, so it closes on every outcome, including
        // exceptions. The null and isShowing checks skip dismiss when the dialog is absent or
        // already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        try {
            if (response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                // Logs the full response body for every call that goes through setCode.
                Log.e("devtag---",responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                String code = jsonObject.optString("code", "");

                if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                    // onSuccess receives the success code text itself, since these calls have no
                    // data to return.
                    loginInterfaces.onSuccess(code);
                } else {
                    loginInterfaces.onFail(code);

                    String msg = jsonObject.optString("msg", "");
                    if (msg.isEmpty()) {
                        // An empty or non-numeric code reads as 0, which has no message, so no
                        // second onFail follows onFail(code).
                        msg = ErrorCode.getMessageByCode(jsonObject.optInt("code"));
                    }
                    ToastUtils.showCustomToast(context, msg);
                }
            } else {
                // An HTTP status outside 2xx, or a missing body, yields "isFail". Any code inside
                // an error body is not read.
                loginInterfaces.onFail("isFail");
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
            }
        } catch (Exception e) {
            // A malformed body, a failed read, or an exception thrown by the listener inside the
            // try all arrive here as "isFail".
            ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
            loginInterfaces.onFail("isFail");
            Log.e("devtag", "setCode error: " + e.getMessage());
        }
    }

    /**
     * Shared response handler for login-style calls. It closes the dialog, checks the code, and
     * passes data.token to onSuccess; any other result goes to onFail.
     */
    private static void setToken(Response<ResponseBody> response, LoginInterfaces loginInterfaces, Context context, LoadingDialog loadingDialog) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        try {
            if (response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                Log.e("devtag11123", "response length: " + responseString.length());

                String code = jsonObject.optString("code", "");
                // The same success test as setCode, but success also needs a data object holding a
                // non-empty token.
                if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String token = dataObject.optString("token", "");
                        if (!token.isEmpty()) {
                            loginInterfaces.onSuccess(token);
                        } else {
                            loginInterfaces.onFail("isFail");
                            ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        }
                    } else {
                        loginInterfaces.onFail("isFail");
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                    }
                } else {
                    // onFail(code) fires for every failing code, PHONE_FORCED_OVER included. Only
                    // the toast is skipped for that code, so the listener must show its own
                    // feedback for it.
                    loginInterfaces.onFail(code);
                    // PHONE_FORCED_OVER 不弹出提示
                    if (!ErrorCode.PHONE_FORCED_OVER.getCode().toString().equals(code)) {
                        String msg = jsonObject.optString("msg", "");
                        if (msg.isEmpty()) {
                            // optInt reads an empty or non-numeric code as 0, which has no
                            // message, so no toast shows and onFail(code) above stays the only
                            // one.
                            msg = ErrorCode.getMessageByCode(jsonObject.optInt("code"));
                        }
                        ToastUtils.showCustomToast(context, msg);
                    }
                }
            } else {
                // Here the toast comes before onFail, the reverse of setCode; both run either way.
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                loginInterfaces.onFail("isFail");
            }
        } catch (Exception e) {
            ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
            loginInterfaces.onFail("isFail");
            Log.e("devtag11123", "setToken error: " + e.getMessage());
        }
    }


}

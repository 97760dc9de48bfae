/*
 * Declares Retrofit endpoints for SMS and password login, verification codes, account binding and
 * profile changes, and Retrofit resolves each relative path against the base URL it was built
 * with. Every method returns a Call of raw ResponseBody, so callers must parse the body themselves
 * and close it. Methods with an Authorization parameter send it as a header on that call only, and
 * the rest send no such header.
 */
package com.brinodex.app.network.login;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * A Retrofit Call can run only once, so clone it to send the same request again.
 */
public interface HttpLoginService {
    //验证码登录
    @POST("auth/sms-login")
    Call<ResponseBody> sendVerLoginNumber(@Body RequestBody requestBody);

    //验证码
    @POST("sms/send")
    Call<ResponseBody> sendVerNumber(@Body RequestBody requestBody);

    //密码登录
    @POST("auth/login")
    Call<ResponseBody> passwordLogin(@Body RequestBody requestBody);

    //绑定手机
    @POST("auth/bind-mobile")
    Call<ResponseBody> bindNumber(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * Unlike bind-mobile, this method takes no Authorization parameter, so the request carries no
     * token header.
     */
    @POST("auth/wx-login")
    Call<ResponseBody> wxLogin(@Body RequestBody requestBody);

    //一键登录
    @POST("auth/one-click-login")
    Call<ResponseBody> oneLogin(@Body RequestBody requestBody);

    //用户是否绑定
    @POST("mig/user/check-bind")
    Call<ResponseBody> checkBind(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    //用户信息
    @GET("mig/user/get-user-info")
    Call<ResponseBody> getUserInfo(@Header("Authorization") String authorization);

    //重置密码
    @POST("mig/user/reset-password")
    Call<ResponseBody> resetPassword(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    //修改手机号
    @POST("mig/user/update-mobile")
    Call<ResponseBody> updateMobile(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    //修改手机号（判断是否已绑定）
    @POST("mig/user/check-mobile")
    Call<ResponseBody> checkMobile(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    //修改密码
    @POST("mig/user/update-password")
    Call<ResponseBody> updatePassword(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    //退出登录
    @POST("logout")
    Call<ResponseBody> exitLogin(@Header("Authorization") String authorization);
}

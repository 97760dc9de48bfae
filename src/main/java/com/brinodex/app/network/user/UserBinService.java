/*
 * Declares the Retrofit endpoints that EditManager calls. Each method returns an unexecuted Call
 * of raw ResponseBody and takes the token as the Authorization header value exactly as given. The
 * paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * the proxy.
 */
package com.brinodex.app.network.user;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UserBinService {
    // 上传头像
    @Multipart
    @POST("mig/user/upload-avatar")
    Call<ResponseBody> uploadAvatar(@Header("Authorization") String token, @Part MultipartBody.Part image);


    // 提交审核
    @POST("mig/user/audit-info-item")
    Call<ResponseBody> auditInfo(@Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * Retrofit URL-encodes the dictCode argument and substitutes it into the {dictCode} segment.
     */
    @GET("system/dict/data/type/{dictCode}")
    //获取字典信息
    Call<ResponseBody> dictCode(@Header("Authorization") String token, @Path("dictCode") String dictCode);

    // 注销账号
    @POST("auth/deactivate-account")
    Call<ResponseBody> account(@Header("Authorization") String token, @Body RequestBody requestBody);

    // 提交反馈
    @POST("mig/user/feedback")
    Call<ResponseBody> feedback(@Header("Authorization") String token, @Body RequestBody requestBody);

}

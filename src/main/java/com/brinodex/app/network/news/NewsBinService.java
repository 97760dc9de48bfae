/*
 * Declares the Retrofit endpoints of the message API. Every method takes the token as the
 * Authorization header and returns the raw ResponseBody, which leaves JSON parsing to callers such
 * as LikeMessageManager. The three page endpoints share one parameter shape: page size, cursor,
 * message type and user id, all as query values that Retrofit omits when null.
 */
package com.brinodex.app.network.news;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NewsBinService {

    @POST("app/message/select-my-message")
    Call<ResponseBody> message(@Header("Authorization") String token, @Body RequestBody body);

    @POST("app/message/empty-unread-message")
    Call<ResponseBody> unreadMessage(@Header("Authorization") String token);

    /**
     * msgType goes in the query string even though the request is a POST, and there is no body.
     */
    @POST("app/message/batch-update-read")
    Call<ResponseBody> updateRead(@Header("Authorization") String token, @Query("msgType") String msgType);

    @GET("app/message/select-unread-count")
    Call<ResponseBody> count(@Header("Authorization") String token);

    @GET("app/message/comment-page")
    Call<ResponseBody> getCommentPage(
            @Header("Authorization") String token,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("msgType") String msgType,
            @Query("userId") Integer userId
    );

    /**
     * Called by LikeMessageManager with msgType fixed to its LIKE constant.
     */
    @GET("app/message/like-page")
    Call<ResponseBody> getLikePage(
            @Header("Authorization") String token,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("msgType") String msgType,
            @Query("userId") Integer userId
    );

    @GET("app/message/system-page")
    Call<ResponseBody> getSystemPage(
            @Header("Authorization") String token,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("msgType") String msgType,
            @Query("userId") Integer userId
    );
}

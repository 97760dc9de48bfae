package com.brinodex.app.network.home;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 首页相关 API 接口
 */
public interface HttpHomeService {

    /**
     * 获取首页高分数据（需要登录）
     * API: GET /app/home/high
     */
    @GET("app/home/high")
    Call<ResponseBody> getHomeHigh(@Header("Authorization") String authorization);

    /**
     * 获取首页低分数据
     * API: GET /app/home/low
     */
    @GET("app/home/low")
    Call<ResponseBody> getHomeLow(@Header("Authorization") String authorization);

    /**
     * 获取消息数据（需要登录）
     * API: GET /app/home/discussions/pushed-page
     * 
     * @param authorization Bearer Token
     * @param pageSize 分页大小
     * @param cursor 游标
     */
    @GET("app/home/discussions/pushed-page")
    Call<ResponseBody> getMessage(
            @Header("Authorization") String authorization,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") Integer cursor
    );

    /**
     * 根据ID获取我点过赞的帖子集合
     * API: GET /app/discussion/my-like-page
     *
     * @param authorization Bearer Token
     * @param pageSize 分页大小
     * @param cursor 游标
     * @param userID 用户ID
     */
    @GET("app/discussion/my-like-page")
    Call<ResponseBody> getMyLikePage(
            @Header("Authorization") String authorization,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("userId") Integer userID
    );

    /**
     * 分页查询我的发布
     * API: GET /app/discussion/my-page
     *
     * @param authorization Bearer Token
     * @param pageSize 分页大小
     * @param cursor 游标
     */
    @GET("app/discussion/my-page")
    Call<ResponseBody> getMyReleasePage(
            @Header("Authorization") String authorization,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor
    );

    /**
     * 点赞贴子（需要登录）
     * API: PUT /app/discussion/like/{discussionId}
     */
    @PUT("app/discussion/like/{discussionId}")
    Call<ResponseBody> likeDiscussion(
            @Header("Authorization") String authorization,
            @Path("discussionId") Long discussionId
    );

    /**
     * 取消点赞贴子（需要登录）
     * API: PUT /app/discussion/unlike/{discussionId}
     */
    @PUT("app/discussion/unlike/{discussionId}")
    Call<ResponseBody> unlikeDiscussion(
            @Header("Authorization") String authorization,
            @Path("discussionId") Long discussionId
    );

    /**
     * 增加评论
     * API: POST /app/comment/add
     */
    @POST("app/comment/add")
    Call<ResponseBody> addComment(
            @Header("Authorization") String authorization,
            @Body RequestBody body
    );

    /**
     * 分页查询贴子Discussion的根节点评论
     * API: GET /app/comment/root-page
     */
    @GET("app/comment/root-page")
    Call<ResponseBody> getCommentRootPage(
            @Header("Authorization") String authorization,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("discussionId") Long discussionId
    );

    /**
     * 分页查询评论的子节点回复
     * API: GET /app/comment/child-page
     */
    @GET("app/comment/child-page")
    Call<ResponseBody> getCommentChildPage(
            @Header("Authorization") String authorization,
            @Query("pageSize") Integer pageSize,
            @Query("cursor") String cursor,
            @Query("commentId") String commentId
    );

    /**
     * 根据ID删除贴子
     * API: DELETE /app/discussion/delete/{discussionId}
     */
    @DELETE("app/discussion/delete/{discussionId}")
    Call<ResponseBody> deleteDiscussion(
            @Header("Authorization") String authorization,
            @Path("discussionId") Long discussionId
    );

    /**
     * 点赞评论
     * API: PUT /app/comment/like/{commentId}
     */
    @PUT("app/comment/like/{commentId}")
    Call<ResponseBody> likeComment(
            @Header("Authorization") String authorization,
            @Path("commentId") String commentId
    );

    /**
     * 取消点赞评论
     * API: PUT /app/comment/unlike/{commentId}
     */
    @PUT("app/comment/unlike/{commentId}")
    Call<ResponseBody> unlikeComment(
            @Header("Authorization") String authorization,
            @Path("commentId") String commentId
    );

    /**
     * 提交举报
     * API: POST /app/report/add
     */
    @POST("app/report/add")
    Call<ResponseBody> report(
            @Header("Authorization") String authorization,
            @Body RequestBody body
    );
}

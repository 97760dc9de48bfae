/*
 * Shows how to call HomeManager's home-high, message, like, unlike and report methods. Each method
 * passes a context, a token and an anonymous callback that only logs what happens under one TAG.
 * The class keeps no state and returns nothing, so all outcomes are visible only in the log.
 */
package com.brinodex.app.network.home;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.bean.HomeHighResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.ReportRequestBean;
import com.brinodex.app.network.interfaces.home.HomeDataCallback;
import com.brinodex.app.network.interfaces.home.MessageCallback;
import com.brinodex.app.network.interfaces.home.OperationCallback;

/**
 * 首页接口使用示例
 * 展示如何调用 HomeManager 的各个方法
 */
public class HomeManagerExample {
    private static final String TAG = "HomeManagerExample";

    /**
     * 示例：获取首页高分数据（需要登录）
     */
    public static void getHomeHighExample(Context context, String accessToken) {
        HomeManager.getHomeHigh(context, accessToken, new HomeDataCallback() {
            @Override
            public void onSuccess(HomeHighResponse response) {
                Log.d(TAG, "获取首页高分数据成功");
                // getData is null-checked before size() because the response may have no data. For
                // HomeHighResponse the data is a list, so its size is the number of agencies.
                if (response.getData() != null) {
                    Log.d(TAG, "高分机构数量: " + response.getData().size());
                }
            }

            @Override
            public void onFail(String code) {
                // onFail receives only a String code, so no response object is available on
                // failure.
                Log.e(TAG, "获取首页高分数据失败: " + code);
            }
        });
    }

    /**
     * 示例：获取消息数据（需要登录）
     */
    public static void getMessageExample(Context context, String accessToken) {
        HomeManager.getMessage(context, accessToken, new MessageCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                Log.d(TAG, "获取消息数据成功");
                // The message data is nested: a page object wraps the list. Both levels may be
                // null, so both are checked before counting.
                if (response.getData() != null && response.getData().getList() != null) {
                    Log.d(TAG, "消息数量: " + response.getData().getList().size());
                }
            }

            @Override
            public void onFail(String code) {
                Log.e(TAG, "获取消息数据失败: " + code);
            }
        });
    }

    /**
     * 示例：点赞讨论（需要登录）
     */
    public static void likeDiscussionExample(Context context, String accessToken, Long discussionId) {
        // Like and unlike use OperationCallback, whose success value is a MessageResponse. Only
        // its msg is logged.
        HomeManager.likeDiscussion(context, accessToken, discussionId, new OperationCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                Log.d(TAG, "点赞成功: " + response.getMsg());
            }

            @Override
            public void onFail(String code) {
                Log.e(TAG, "点赞失败: " + code);
            }
        });
    }

    /**
     * 示例：取消点赞讨论（需要登录）
     */
    public static void unlikeDiscussionExample(Context context, String accessToken, Long discussionId) {
        // Same pattern as the like example, with only the HomeManager method changed.
        HomeManager.unlikeDiscussion(context, accessToken, discussionId, new OperationCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                Log.d(TAG, "取消点赞成功: " + response.getMsg());
            }

            @Override
            public void onFail(String code) {
                Log.e(TAG, "取消点赞失败: " + code);
            }
        });
    }

    /**
     * 示例：举报（需要登录）
     */
    public static void reportExample(Context context, String accessToken, ReportRequestBean reportRequest) {
        // The ReportRequestBean must be fully built by the caller. How it becomes a request body
        // is left to HomeManager.report.
        HomeManager.report(context, accessToken, reportRequest, new OperationCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                Log.d(TAG, "举报成功: " + response.getMsg());
            }

            @Override
            public void onFail(String code) {
                Log.e(TAG, "举报失败: " + code);
            }
        });
    }
}

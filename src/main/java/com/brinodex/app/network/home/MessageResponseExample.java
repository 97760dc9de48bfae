/*
 * Shows how to handle the pushed-discussions reply. callMessageExample requests it through
 * HomeManager.getMessage and logs each discussion's fields, the poster's info and image URLs, then
 * the hasNext paging flag. parseJsonExample turns raw JSON into a MessageResponse with
 * HomeManager.parseMessageResponse and returns null when parsing throws.
 */
package com.brinodex.app.network.home;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.network.interfaces.home.MessageCallback;

import java.util.Iterator;

/**
 * MessageResponse 使用示例
 * 展示如何处理 /app/home/discussions/pushed-page 接口的返回数据
 */
public class MessageResponseExample {
    private static final String TAG = "MessageResponseExample";

    /**
     * 示例：调用消息接口并处理结果
     */
    public static void callMessageExample(Context context, String accessToken) {
        HomeManager.getMessage(context, accessToken, new MessageCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                // 响应成功
                Log.d(TAG, "Message response received with code: " + response.getCode());
                
                // The data wrapper and its list may each be null, so both are checked before the
                // loop.
                if (response.getData() != null && response.getData().getList() != null) {
                    Log.d(TAG, "Found " + response.getData().getList().size() + " discussion items");
                    
                    // 遍历所有讨论
                    for (MessageResponse.DiscussionItem discussion : response.getData().getList()) {
                        // 获取讨论信息
                        Log.d(TAG, "Discussion ID: " + discussion.getDiscussionId());
                        Log.d(TAG, "Content: " + discussion.getContent());
                        Log.d(TAG, "Agency: " + discussion.getAgencyName());
                        Log.d(TAG, "Like Count: " + discussion.getLikeCount());
                        Log.d(TAG, "Comment Count: " + discussion.getCommentCount());
                        
                        // 获取用户信息
                        if (discussion.getUserInfo() != null) {
                            Log.d(TAG, "User: " + discussion.getUserInfo().getNickName());
                            Log.d(TAG, "Avatar: " + discussion.getUserInfo().getAvatar());
                        }
                        
                        // 获取图片列表
                        if (discussion.getImageList() != null && !discussion.getImageList().isEmpty()) {
                            Log.d(TAG, "Has " + discussion.getImageList().size() + " images");
                            // The raw Iterator yields Object, which is why each element is cast
                            // back to ImageItem.
                            Iterator iterator = discussion.getImageList().iterator();
                            while (iterator.hasNext()) {
                                Log.d(TAG, "Image URL: " + ((MessageResponse.ImageItem) iterator.next()).getImageUrl());
                            }
                        }
                    }
                }
                
                // 获取分页信息
                if (response.getData() != null) {
                    Log.d(TAG, "Has next page: " + response.getData().isHasNext());
                }
            }

            @Override
            public void onFail(String error) {
                // 请求失败
                Log.e(TAG, "Message request failed: " + error);
            }
        });
    }

    /**
     * 示例：使用 HomeManager 的解析方法
     */
    public static MessageResponse parseJsonExample(String jsonString) {
        // Any parse exception is caught and turned into a null return, so callers must check for
        // null and not expect an exception.
        try {
            // 将 JSON 字符串解析为 MessageResponse 对象
            return HomeManager.parseMessageResponse(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse JSON: " + e.getMessage());
            return null;
        }
    }
}

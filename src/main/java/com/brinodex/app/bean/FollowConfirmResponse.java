/*
 * Reply to a follow or unfollow request: a code and message, with data left as an untyped Object.
 */
package com.brinodex.app.bean;

/** 关注/取消关注响应（Gson） */
public class FollowConfirmResponse {
    private Integer code;
    private String msg;
    /**
     * As an Object, data becomes whatever Gson builds from the JSON, such as a map, list, string
     * or number.
     */
    private Object data;

    public Integer getCode() { return code; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}

/*
 * Request body naming the agency to follow or unfollow, built once through the constructor.
 */
package com.brinodex.app.bean;

/** 关注/取消关注请求体 */
public class FollowConfirmRequest {
    private String agencyId;

    public FollowConfirmRequest(String agencyId) {
        this.agencyId = agencyId;
    }
}

/*
 * Callback pair delivering a FollowConfirmResponse on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.FollowConfirmResponse;

public interface FollowConfirmInterfaces {
    void onSuccess(FollowConfirmResponse followConfirmResponse);
    void onFail(String errorMessage);
}

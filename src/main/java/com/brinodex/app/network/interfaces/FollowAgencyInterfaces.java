/*
 * Callback pair delivering a FollowAgencyResponse on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.FollowAgencyResponse;

public interface FollowAgencyInterfaces {
    void onSuccess(FollowAgencyResponse followAgencyResponse);
    void onFail(String errorMessage);
}

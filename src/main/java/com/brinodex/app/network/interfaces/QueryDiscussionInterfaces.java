/*
 * Callback pair delivering a DiscussionResponse on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.DiscussionResponse;

public interface QueryDiscussionInterfaces {
    void onSuccess(DiscussionResponse discussionResponse);
    void onFail(String errorMessage);
}

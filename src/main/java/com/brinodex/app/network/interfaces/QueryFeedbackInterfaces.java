/*
 * Callback pair delivering a FeedBackListBean on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.institution.FeedBackListBean;

public interface QueryFeedbackInterfaces {
    void onSuccess(FeedBackListBean feedBackListBean);
    void onFail(String errorMessage);
}

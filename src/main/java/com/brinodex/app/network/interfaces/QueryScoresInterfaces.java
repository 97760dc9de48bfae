/*
 * Callback pair delivering a ScoresListBean on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.institution.ScoresListBean;

public interface QueryScoresInterfaces {
    void onSuccess(ScoresListBean scoresListBean);
    void onFail(String errorMessage);
}

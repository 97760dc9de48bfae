/*
 * Delivers a MessageResponse on success, or a text message on failure.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.MessageResponse;

/**
 * 操作结果
 */
public interface OperationCallback {
    void onSuccess(MessageResponse response);

    void onFail(String msg);
}

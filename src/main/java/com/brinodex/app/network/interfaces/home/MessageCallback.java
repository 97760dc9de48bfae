/*
 * Returns a MessageResponse on success, or an error string on failure.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.MessageResponse;

public interface MessageCallback {
    void onSuccess(MessageResponse response);

    void onFail(String msg);
}

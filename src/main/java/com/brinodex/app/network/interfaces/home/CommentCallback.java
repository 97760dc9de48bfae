/*
 * Delivers a CommentResponse on success, or an error string on failure.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.CommentResponse;

public interface CommentCallback {
    void onSuccess(CommentResponse response);

    void onFail(String msg);
}

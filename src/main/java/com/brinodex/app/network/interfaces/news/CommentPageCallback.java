/*
 * Delivers one CommentPageResponse on success, or an error string on failure.
 */
package com.brinodex.app.network.interfaces.news;

import com.brinodex.app.bean.CommentPageResponse;

public interface CommentPageCallback {
    void onSuccess(CommentPageResponse response);

    void onFail(String msg);
}

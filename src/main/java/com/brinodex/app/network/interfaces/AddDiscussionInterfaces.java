/*
 * Callback pair for adding a discussion: a success string, or an error message.
 */
package com.brinodex.app.network.interfaces;

public interface AddDiscussionInterfaces {
    void onSuccess(String isSuccess);
    void onFail(String errorMessage);
}

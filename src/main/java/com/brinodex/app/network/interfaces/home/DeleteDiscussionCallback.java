/*
 * Signals success with no payload, or failure with an error message.
 */
package com.brinodex.app.network.interfaces.home;

public interface DeleteDiscussionCallback {
    void onSuccess();

    void onFailure(String errorMessage);
}

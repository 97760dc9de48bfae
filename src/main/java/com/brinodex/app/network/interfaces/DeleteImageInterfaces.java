/*
 * Callback pair for deleting an image: a success string, or an error message.
 */
package com.brinodex.app.network.interfaces;

public interface DeleteImageInterfaces {
    void onSuccess(String isSuccess);
    void onFail(String errorMessage);
}

/*
 * Reports the outcome of a request as a text message for either success or failure.
 */
package com.brinodex.app.network.interfaces.login;

public interface LoginInterfaces {
    void onSuccess(String msg);

    void onFail(String msg);
}

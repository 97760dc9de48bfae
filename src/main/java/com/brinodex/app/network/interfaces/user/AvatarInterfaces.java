package com.brinodex.app.network.interfaces.user;

/**
 * Both outcomes carry only a string message, never a parsed response object.
 */
public interface AvatarInterfaces {
    void onSuccess(String msg);

    void onFail(String msg);
}

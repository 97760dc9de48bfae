/*
 * Passes a MyReleaseResponse on success, or an error message through onFailure.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.MyReleaseResponse;

public interface MyReleaseCallback {
    void onSuccess(MyReleaseResponse response);

    void onFailure(String errorMessage);
}

/*
 * Hands back a HomeHighResponse on success, or a message string on failure.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.HomeHighResponse;

public interface HomeDataCallback {
    void onSuccess(HomeHighResponse response);

    void onFail(String msg);
}

package com.brinodex.app.network.interfaces.version;

import com.brinodex.app.bean.AppVersionBean;

/**
 * Delivers an AppVersionBean on success, or a message string on failure.
 */
public interface VersionCheckCallback {
    void onSuccess(AppVersionBean version);
    void onFail(String message);
}

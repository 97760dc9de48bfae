/*
 * Callback pair for an image upload: the resulting image URL, or an error message.
 */
package com.brinodex.app.network.interfaces;

public interface UploadImageInterfaces {
    void onSuccess(String imageUrl);
    void onFail(String errorMessage);
}

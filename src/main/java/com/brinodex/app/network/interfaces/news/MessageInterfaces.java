/*
 * Returns a MessageBean on success, or a message string on failure.
 */
package com.brinodex.app.network.interfaces.news;

import com.brinodex.app.bean.news.MessageBean;

public interface MessageInterfaces {
    void onSuccess(MessageBean msg);

    void onFail(String msg);
}

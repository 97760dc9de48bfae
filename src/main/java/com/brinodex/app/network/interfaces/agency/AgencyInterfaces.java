/*
 * Reports success or failure to the caller, each with only a text message.
 */
package com.brinodex.app.network.interfaces.agency;

public interface AgencyInterfaces {
    void onSuccess(String msg);

    void onFail(String msg);
}

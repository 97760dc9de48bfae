/*
 * Callback pair delivering an OptionListBean on success, or an error message on failure.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.institution.OptionListBean;

public interface QueryOptionInterfaces {
    void onSuccess(OptionListBean optionListBean);
    void onFail(String errorMessage);
}

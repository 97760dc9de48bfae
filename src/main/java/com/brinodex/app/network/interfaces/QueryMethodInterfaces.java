package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.institution.InstitutionBean;

/**
 * Functional Methods for Interfacing with Query Methods
 */

public interface QueryMethodInterfaces {
    /**
     * Gets the parsed institution bean on success, an error message otherwise.
     */
    void onSuccess(InstitutionBean institutionBean);
    void onFail(String errorMessage);
}

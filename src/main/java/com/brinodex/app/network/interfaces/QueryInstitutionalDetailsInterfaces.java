/*
 * Callback pair delivering an InstitutionalDetailsBean from a successful query, or an error
 * message string when the query fails.
 */
package com.brinodex.app.network.interfaces;

import com.brinodex.app.bean.institution.InstitutionalDetailsBean;

/**
 * Queries institutional details interfaces
 */

public interface QueryInstitutionalDetailsInterfaces {
    void onSuccess(InstitutionalDetailsBean institutionalDetailsBean);
    void onFail(String errorMessage);
}

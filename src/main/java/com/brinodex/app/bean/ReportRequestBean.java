/*
 * Gathers the fields of one report submission as a plain holder with one getter and one setter per
 * field and no validation.
 */
package com.brinodex.app.bean;

/** 举报表单 */
public class ReportRequestBean {
    /**
     * Every field is a boxed type or a String, so a field left unset stays null rather than 0, and
     * the code building a request must fill each one itself.
     */
    private Long agencyId;
    private Long authorUserId;
    private Long businessId;
    private Integer businessType; // 0 讨论 / 1 评论
    private String reportType;
    private String reportReason;

    public Long getAgencyId() { return agencyId; }
    public Long getAuthorUserId() { return authorUserId; }
    public Long getBusinessId() { return businessId; }
    public Integer getBusinessType() { return businessType; }
    public String getReportType() { return reportType; }
    public String getReportReason() { return reportReason; }

    public void setAgencyId(Long agencyId) { this.agencyId = agencyId; }
    public void setAuthorUserId(Long authorUserId) { this.authorUserId = authorUserId; }
    public void setBusinessId(Long businessId) { this.businessId = businessId; }
    public void setBusinessType(Integer businessType) { this.businessType = businessType; }
    public void setReportType(String reportType) { this.reportType = reportType; }
    public void setReportReason(String reportReason) { this.reportReason = reportReason; }
}

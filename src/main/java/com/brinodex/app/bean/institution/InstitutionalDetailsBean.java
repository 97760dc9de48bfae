/*
 * Models one agency's detail reply: code and msg plus a DataBean of registration and profile text,
 * a followFlag and three lists. Every nested class is Serializable with a fixed serialVersionUID,
 * so an instance can be written with Java serialization as long as its lists are serializable
 * implementations. There are no setters, so only code that writes fields directly can fill these
 * values.
 */
package com.brinodex.app.bean.institution;

import java.io.Serializable;
import java.util.List;

/** 机构详情（Gson） */
public class InstitutionalDetailsBean implements Serializable {
    /**
     * Fixed here and in each nested class. Changing any of these values makes previously
     * serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String agencyName;
        private String enName;
        private String fullName;
        private String oldName;
        private String logoPath;
        private String legalPerson;
        /**
         * Dates and amounts such as foundedDate and regAmount are kept as text, so this class
         * neither checks nor enforces any format.
         */
        private String foundedDate;
        private String regAmount;
        private String uscCode; // 经营状态 "0"/"1"/"2"
        private String regAddress;
        private String bizScope;
        private String officialUrl;
        private String introduction;
        /**
         * Defaults to false when never filled.
         */
        private boolean followFlag;
        /**
         * The element type is unspecified, so readers must check each element's runtime type
         * before casting.
         */
        private List<Object> feedbackList;
        /**
         * These lists are null when never filled, so guard them before iterating.
         */
        private List<MigrationServiceListBean> migrationServiceList;
        private List<CrossBorderListBean> crossBorderList;

        public String getAgencyName() { return agencyName; }
        public String getEnName() { return enName; }
        public String getFullName() { return fullName; }
        public String getOldName() { return oldName; }
        public String getLogoPath() { return logoPath; }
        public String getLegalPerson() { return legalPerson; }
        public String getFoundedDate() { return foundedDate; }
        public String getRegAmount() { return regAmount; }
        public String getUscCode() { return uscCode; }
        public String getRegAddress() { return regAddress; }
        public String getBizScope() { return bizScope; }
        public String getOfficialUrl() { return officialUrl; }
        public String getIntroduction() { return introduction; }
        public boolean isFollowFlag() { return followFlag; }
        public List<Object> getFeedbackList() { return feedbackList; }
        public List<MigrationServiceListBean> getMigrationServiceList() { return migrationServiceList; }
        public List<CrossBorderListBean> getCrossBorderList() { return crossBorderList; }

        public static class MigrationServiceListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String countryNm;
            private String migrantProjectNm;
            private String migrantTypeNm;

            public String getCountryNm() { return countryNm; }
            public String getMigrantProjectNm() { return migrantProjectNm; }
            public String getMigrantTypeNm() { return migrantTypeNm; }
        }

        public static class CrossBorderListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String crossCategoryNm;
            private String crossProjectNm;

            public String getCrossCategoryNm() { return crossCategoryNm; }
            public String getCrossProjectNm() { return crossProjectNm; }
        }
    }
}

/*
 * Holds the latest-version reply in a code, message and data layout, with the release details
 * under data. Gson fills these fields by name, so an absent JSON key leaves an int field at 0 and
 * a String or Long field at null.
 */
package com.brinodex.app.bean;

/** 最新版本信息（Gson） */
public class AppVersionBean {
    private int code;
    private String msg;
    private AppVersionData data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public AppVersionData getData() { return data; }

    /**
     * The release being offered. versionCode and minVersionCode are plain ints, so the app can
     * compare them directly with its own version code. forceFlag and status are left as raw ints
     * with no meaning given here.
     */
    public static class AppVersionData {
        private Long id;
        private String platform;
        private String versionName;
        /**
         * A missing versionCode reads as 0.
         */
        private int versionCode;
        private int minVersionCode;
        private int forceFlag;
        private String updateTitle;
        private String updateContent;
        private String downloadUrl;
        private String publishTime;
        private int status;
        private String createBy;
        private String updateBy;
        private String createTime;
        private String updateTime;

        public Long getId() { return id; }
        public String getPlatform() { return platform; }
        public String getVersionName() { return versionName; }
        public int getVersionCode() { return versionCode; }
        public int getMinVersionCode() { return minVersionCode; }
        public int getForceFlag() { return forceFlag; }
        public String getUpdateTitle() { return updateTitle; }
        public String getUpdateContent() { return updateContent; }
        public String getDownloadUrl() { return downloadUrl; }
        public String getPublishTime() { return publishTime; }
        public int getStatus() { return status; }
        public String getCreateBy() { return createBy; }
        public String getUpdateBy() { return updateBy; }
        public String getCreateTime() { return createTime; }
        public String getUpdateTime() { return updateTime; }
    }
}

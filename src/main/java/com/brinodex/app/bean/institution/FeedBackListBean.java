/*
 * Models a feedback tree. DataBean holds an update time, a total count and the top-level
 * AgencyFeedbackListBean nodes, each with a name, a num count and child nodes of its own type.
 * There are no setters, so only code that writes fields directly can fill these values.
 */
package com.brinodex.app.bean.institution;

import java.util.List;

/** 舆情反馈树（Gson） */
public class FeedBackListBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String updateTime;
        private int totalCount;
        private List<AgencyFeedbackListBean> agencyFeedbackList;

        public String getUpdateTime() { return updateTime; }
        public int getTotalCount() { return totalCount; }
        public List<AgencyFeedbackListBean> getAgencyFeedbackList() { return agencyFeedbackList; }

        /**
         * Recursive through children, so any traversal should treat a null or empty children list
         * as a leaf.
         */
        public static class AgencyFeedbackListBean {
            private String feedbackId; // "1"/"2"/"3"
            private String feedbackNm;
            private int num;
            private List<AgencyFeedbackListBean> children; // 子节点结构相同

            public String getFeedbackId() { return feedbackId; }
            public String getFeedbackNm() { return feedbackNm; }
            public int getNum() { return num; }
            public List<AgencyFeedbackListBean> getChildren() { return children; }
        }
    }
}

/*
 * Models a two-level option tree. Each DataBean has an id, a label and ChildrenBean entries, and
 * ChildrenBean has no children of its own, so the depth is fixed at two.
 */
package com.brinodex.app.bean.institution;

import java.util.List;

/** 筛选选项树（Gson） */
public class OptionListBean {
    private int code;
    private List<DataBean> data;

    public int getCode() { return code; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String id;
        private String label;
        private List<ChildrenBean> children;

        public String getId() { return id; }
        public String getLabel() { return label; }
        /**
         * Null when never filled, so guard it before iterating.
         */
        public List<ChildrenBean> getChildren() { return children; }
    }

    public static class ChildrenBean {
        private String id;
        private String label;

        public String getId() { return id; }
        public String getLabel() { return label; }
    }
}

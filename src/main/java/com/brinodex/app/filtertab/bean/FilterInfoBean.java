/*
 * Describes one filter tab: its label, the popup type that decides how it is shown, and a raw list
 * whose element type must match that popup type.
 */
package com.brinodex.app.filtertab.bean;

import java.util.List;

/** 一个筛选Tab的定义 */
public class FilterInfoBean {
    private String tabName;
    private int popupType; // 见 FilterTabConfig
    private List filterData;

    public FilterInfoBean(String tabName, int popupType, List filterData) {
        this.tabName = tabName;
        this.popupType = popupType;
        this.filterData = filterData;
    }

    public String getTabName() { return tabName; }
    public int getPopupType() { return popupType; }
    public List getFilterData() { return filterData; }
}

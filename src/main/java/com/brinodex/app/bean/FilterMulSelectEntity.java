/*
 * A titled group of selectable options. sortname is the group label and sortdata holds its
 * FilterSelectedEntity options, with the group-level isCan and selecteStatus values kept as ints.
 */
package com.brinodex.app.bean;

import com.brinodex.app.filtertab.base.BaseFilterBean;
import java.util.List;

/** 多选分组 */
public class FilterMulSelectEntity extends BaseFilterBean {
    private int isCan;
    private int selecteStatus;
    private String sortname;
    /**
     * The list is stored as given. Changing the caller's list later also changes this group's
     * options.
     */
    private List<FilterSelectedEntity> sortdata;

    public int getIsCan() { return isCan; }
    public int getSelecteStatus() { return selecteStatus; }
    public String getSortname() { return sortname; }
    public List<FilterSelectedEntity> getSortdata() { return sortdata; }

    public void setIsCan(int isCan) { this.isCan = isCan; }
    public void setSelecteStatus(int selecteStatus) { this.selecteStatus = selecteStatus; }
    public void setSortname(String sortname) { this.sortname = sortname; }
    public void setSortdata(List<FilterSelectedEntity> sortdata) { this.sortdata = sortdata; }
}

/*
 * One choice inside a FilterMulSelectEntity group, identified by tid, with separate int fields
 * selected and selecteStatus.
 */
package com.brinodex.app.bean;

import com.brinodex.app.filtertab.base.BaseFilterBean;

/** 筛选选项 */
public class FilterSelectedEntity extends BaseFilterBean {
    private int tid;
    private String name;
    /**
     * selected and selecteStatus are independent fields, so setting one does not change the other.
     */
    private int selected;
    private int selecteStatus;

    public int getTid() { return tid; }
    public String getName() { return name; }
    public int getSelected() { return selected; }
    public int getSelecteStatus() { return selecteStatus; }

    public void setTid(int tid) { this.tid = tid; }
    public void setName(String name) { this.name = name; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setSelecteStatus(int selecteStatus) { this.selecteStatus = selecteStatus; }
}

/*
 * Top level of a three-level filter tree: each FilterAreaOneEntity holds FilterAreaTwoEntity
 * options, and those hold FilterAreaThreeEntity options. Every level keeps its own name and an int
 * selected value.
 */
package com.brinodex.app.bean;

import com.brinodex.app.filtertab.base.BaseFilterBean;
import java.util.List;

/** 筛选一级分组 */
public class FilterAreaOneEntity extends BaseFilterBean {
    private int area_id;
    private String name;
    /**
     * selected is an int rather than a boolean, so it can hold more than two states. A new object
     * starts at 0.
     */
    private int selected;
    private List<FilterAreaTwoEntity> filterAreaEntityList;

    public int getArea_id() { return area_id; }
    public String getName() { return name; }
    public int getSelected() { return selected; }
    public List<FilterAreaTwoEntity> getFilterAreaEntityList() { return filterAreaEntityList; }

    public void setArea_id(int area_id) { this.area_id = area_id; }
    public void setName(String name) { this.name = name; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setFilterAreaEntityList(List<FilterAreaTwoEntity> filterAreaEntityList) { this.filterAreaEntityList = filterAreaEntityList; }
}

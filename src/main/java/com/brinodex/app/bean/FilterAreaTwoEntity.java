/*
 * Middle level of the filter tree. Each option carries an int area_id, a string option_id and a
 * list of FilterAreaThreeEntity children in childAreas.
 */
package com.brinodex.app.bean;

import java.util.List;

/** 筛选二级选项 */
public class FilterAreaTwoEntity {
    private int area_id;
    private String name;
    private int selected;
    private String option_id;
    /**
     * null until setChildAreas is called or the JSON supplies it, so an option without children
     * may come back as null rather than an empty list.
     */
    private List<FilterAreaThreeEntity> childAreas;

    public int getArea_id() { return area_id; }
    public String getName() { return name; }
    public int getSelected() { return selected; }
    public String getOption_id() { return option_id; }
    public List<FilterAreaThreeEntity> getChildAreas() { return childAreas; }

    public void setArea_id(int area_id) { this.area_id = area_id; }
    public void setName(String name) { this.name = name; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setOption_id(String option_id) { this.option_id = option_id; }
    public void setChildAreas(List<FilterAreaThreeEntity> childAreas) { this.childAreas = childAreas; }
}

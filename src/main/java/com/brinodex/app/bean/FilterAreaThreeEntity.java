/*
 * Deepest level of the filter tree, below FilterAreaTwoEntity. Each option is identified by
 * street_id and by the string option_id.
 */
package com.brinodex.app.bean;

/** 筛选三级选项 */
public class FilterAreaThreeEntity {
    private int street_id;
    private String name;
    private int selected;
    /**
     * option_id is a String, while street_id is an int, so the two identifiers are kept
     * separately.
     */
    private String option_id;

    public int getStreet_id() { return street_id; }
    public String getName() { return name; }
    public int getSelected() { return selected; }
    public String getOption_id() { return option_id; }

    public void setStreet_id(int street_id) { this.street_id = street_id; }
    public void setName(String name) { this.name = name; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setOption_id(String option_id) { this.option_id = option_id; }
}

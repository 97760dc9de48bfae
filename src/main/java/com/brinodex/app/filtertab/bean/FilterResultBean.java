/*
 * Carries one filter choice from a popup to its listener. The area popup fills parentIndex,
 * itemId, name, optionId and, for a child choice, childId. The single popup fills only popupType,
 * itemId and name, and the multi popup fills only popupType and selectList. Fields a popup leaves
 * alone keep 0 or null.
 */
package com.brinodex.app.filtertab.bean;

import java.util.List;

/** 筛选结果 */
public class FilterResultBean {
    private int popupType;
    private int parentIndex; // 一级分组下标
    private int itemId;
    /**
     * Stays 0 when an option without children is chosen.
     */
    private int childId;
    private String name;
    private String optionId;
    private List<MulTypeBean> selectList;

    public int getPopupType() { return popupType; }
    public int getParentIndex() { return parentIndex; }
    public int getItemId() { return itemId; }
    public int getChildId() { return childId; }
    public String getName() { return name; }
    public String getOptionId() { return optionId; }
    public List<MulTypeBean> getSelectList() { return selectList; }

    public void setPopupType(int popupType) { this.popupType = popupType; }
    public void setParentIndex(int parentIndex) { this.parentIndex = parentIndex; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public void setChildId(int childId) { this.childId = childId; }
    public void setName(String name) { this.name = name; }
    public void setOptionId(String optionId) { this.optionId = optionId; }
    public void setSelectList(List<MulTypeBean> selectList) { this.selectList = selectList; }

    public static class MulTypeBean {
        private int itemId;
        private String itemName;

        public int getItemId() { return itemId; }
        public String getItemName() { return itemName; }

        public void setItemId(int itemId) { this.itemId = itemId; }
        public void setItemName(String itemName) { this.itemName = itemName; }
    }
}

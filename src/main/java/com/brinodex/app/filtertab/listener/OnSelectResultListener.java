package com.brinodex.app.filtertab.listener;

import com.brinodex.app.filtertab.bean.FilterResultBean;

import java.util.List;

/**
 * What FilterTabView reports to its host for a choice made in a tab's popup.
 */
public interface OnSelectResultListener {
    /**
     * Single-select tabs (optionId null, itemId = the option's tid) and multi-select tabs
     * (popupType 3, getSelectList() holds the ticked options).
     */
    void onSelectResult(FilterResultBean bean, int currTabPosition);

    /**
     * Area tabs with server options: never empty; itemId 0 means "不限".
     */
    void onSelectResultList(List<FilterResultBean> bean, int currTabPosition);

    /**
     * Place tabs: a non-empty place name; isCountry 1 = country, 0 = city, -1 = "不限".
     */
    void onSelectCity(String cityname, int isCountry);
}

package com.brinodex.app.filtertab.listener;

import com.brinodex.app.filtertab.bean.FilterResultBean;

import java.util.List;

/**
 * From a popup to the FilterTabView that opened it; the popup has already closed itself.
 */
public interface OnFilterToViewListener {
    void onFilterToView(FilterResultBean resultBean, int tabPosition);

    void onFilterListToView(List<FilterResultBean> resultBeans, int tabPosition);
}

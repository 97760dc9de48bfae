/*
 * Lays out each group's title and option rows in one column and tracks ticks in a local set while
 * the popup is open. On confirm, it writes the ticks back to every entity's selected flag and
 * reports one result listing the ticked options. The set is seeded from the saved flags, so
 * reopening shows the last confirmed state.
 */
package com.brinodex.app.filtertab.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.bean.FilterMulSelectEntity;
import com.brinodex.app.bean.FilterSelectedEntity;
import com.brinodex.app.filtertab.bean.FilterResultBean;
import com.brinodex.app.filtertab.listener.OnFilterToViewListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each group under its title; taps tick and untick options, and 确定 reports the ticked ones in
 * list order (an empty list when none is ticked).
 */
public class MulSelectPopupWindow extends BaseFilterPopupWindow {

    public MulSelectPopupWindow(Context context, List<FilterMulSelectEntity> groups, int popupType, int tabPosition,
                                OnFilterToViewListener callBack) {
        super(context, R.layout.popup_mul_select);
        LinearLayout llMul = getContentView().findViewById(R.id.ll_mul);
        // Ticks are kept here until 确定, so closing the popup otherwise changes nothing.
        Set<FilterSelectedEntity> ticked = new HashSet<>();
        for (FilterMulSelectEntity group : groups) {
            TextView title = new TextView(context);
            title.setText(group.getSortname());
            // 16 dp of side padding with half of that on top, for example 32 px and 16 px at
            // density 2.0.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding / 2, padding, 0);
            llMul.addView(title);
            for (FilterSelectedEntity entity : group.getSortdata()) {
                if (entity.getSelected() == 1) ticked.add(entity);
                // The listener is attached afterwards because it needs the returned row to redraw
                // that row's tick.
                View row = addRow(llMul, entity.getName(), entity.getSelected() == 1, null);
                row.setOnClickListener(v -> {
                    // Toggles the tick: remove returns false when the entity was not ticked, and
                    // only then is it added.
                    if (!ticked.remove(entity)) ticked.add(entity);
                    setChecked(row, ticked.contains(entity));
                });
            }
        }
        getContentView().findViewById(R.id.tv_mul_confirm).setOnClickListener(v -> {
            List<FilterResultBean.MulTypeBean> selectList = new ArrayList<>();
            for (FilterMulSelectEntity group : groups) {
                for (FilterSelectedEntity entity : group.getSortdata()) {
                    // Every entity is rewritten, so unticked ones drop to 0 and the flags match
                    // what is reported.
                    entity.setSelected(ticked.contains(entity) ? 1 : 0);
                    if (ticked.contains(entity)) {
                        FilterResultBean.MulTypeBean mulTypeBean = new FilterResultBean.MulTypeBean();
                        mulTypeBean.setItemId(entity.getTid());
                        mulTypeBean.setItemName(entity.getName());
                        selectList.add(mulTypeBean);
                    }
                }
            }
            FilterResultBean resultBean = new FilterResultBean();
            resultBean.setPopupType(popupType);
            resultBean.setSelectList(selectList);
            // Closes first, then tells the host.
            dismiss();
            callBack.onFilterToView(resultBean, tabPosition);
        });
    }
}

/*
 * Shows one row per entity with the saved choice ticked. A tap marks only that entity as selected,
 * by identity, then dismisses the popup and sends a result carrying popupType and the entity's tid
 * and name.
 */
package com.brinodex.app.filtertab.popupwindow;

import android.content.Context;
import android.widget.LinearLayout;

import com.brinodex.app.R;
import com.brinodex.app.bean.FilterSelectedEntity;
import com.brinodex.app.filtertab.bean.FilterResultBean;
import com.brinodex.app.filtertab.listener.OnFilterToViewListener;

import java.util.List;

/**
 * One list; a tap reports that option (itemId = tid, no optionId) and closes the popup.
 */
public class SingleSelectPopupWindow extends BaseFilterPopupWindow {

    public SingleSelectPopupWindow(Context context, List<FilterSelectedEntity> list, int popupType, int tabPosition,
                                   OnFilterToViewListener callBack) {
        super(context, R.layout.popup_single_select);
        LinearLayout llSingle = getContentView().findViewById(R.id.ll_single);
        for (FilterSelectedEntity entity : list) {
            addRow(llSingle, entity.getName(), entity.getSelected() == 1, v -> {
                // The flags are rewritten before reporting, so the next popup built from this list
                // ticks the new choice.
                for (FilterSelectedEntity other : list) {
                    other.setSelected(other == entity ? 1 : 0);
                }
                FilterResultBean resultBean = new FilterResultBean();
                resultBean.setPopupType(popupType);
                resultBean.setItemId(entity.getTid());
                resultBean.setName(entity.getName());
                // parentIndex and childId stay 0 in this result.
                dismiss();
                callBack.onFilterToView(resultBean, tabPosition);
            });
        }
    }
}

/*
 * Builds the area filter popup from three levels of beans: groups, their options, and each
 * option's children. The constructor restores the shown group and the open option from the
 * selected flags, then refresh redraws every column from groupIndex and openOption. Row taps
 * either change those two fields and redraw, or call choose, which rewrites all selected flags,
 * dismisses the popup and reports one result.
 */
package com.brinodex.app.filtertab.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.brinodex.app.R;
import com.brinodex.app.bean.FilterAreaOneEntity;
import com.brinodex.app.bean.FilterAreaThreeEntity;
import com.brinodex.app.bean.FilterAreaTwoEntity;
import com.brinodex.app.filtertab.FilterTabConfig;
import com.brinodex.app.filtertab.bean.FilterResultBean;
import com.brinodex.app.filtertab.listener.OnFilterToViewListener;

import java.util.Collections;
import java.util.List;

/**
 * Side-by-side lists: the groups (only when there are several), the options of the shown group,
 * and the children of the tapped option when it has any (not for place tabs, whose query takes
 * the place name alone). Picking an option without children, or a child, reports it and closes
 * the popup; the beans' selected fields keep the choice for the next opening.
 */
public class AreaSelectPopupWindow extends BaseFilterPopupWindow {
    private final List<FilterAreaOneEntity> groups;
    private final int tabPosition;
    private final boolean isPlaceTab;
    private final OnFilterToViewListener callBack;
    private final LinearLayout llGroup;
    private final LinearLayout llOption;
    private final LinearLayout llChild;
    /**
     * Starts at 0, and the constructor moves it to the last group flagged selected, so with no
     * flag the first group shows.
     */
    private int groupIndex;
    // The option whose children are shown, or null.
    private FilterAreaTwoEntity openOption;

    public AreaSelectPopupWindow(Context context, List<FilterAreaOneEntity> groups, int tabPosition, boolean isPlaceTab,
                                 OnFilterToViewListener callBack) {
        super(context, R.layout.popup_area_select);
        // 320 dp in pixels: at density 2.0 this is 640 px, and the cast drops any fraction.
        setHeight((int) (320 * context.getResources().getDisplayMetrics().density));
        this.groups = groups;
        this.tabPosition = tabPosition;
        // Must be set before the loop below, because hasChildren reads it; on place tabs no option
        // ever opens a child column.
        this.isPlaceTab = isPlaceTab;
        this.callBack = callBack;
        llGroup = getContentView().findViewById(R.id.ll_area_group);
        llOption = getContentView().findViewById(R.id.ll_area_option);
        llChild = getContentView().findViewById(R.id.ll_area_child);
        ((View) llGroup.getParent()).setVisibility(groups.size() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getSelected() == 1) groupIndex = i;
        }
        // Reopens the child column of the last selected option that has children, so a previous
        // child choice is visible again.
        for (FilterAreaTwoEntity option : options()) {
            if (option.getSelected() == 1 && hasChildren(option)) openOption = option;
        }
        // refresh needs the three layouts found above, so it runs last.
        refresh();
    }

    private List<FilterAreaTwoEntity> options() {
        // Empty when there are no groups, so refresh draws no options and no tap can reach choose.
        return groups.isEmpty() ? Collections.emptyList() : groups.get(groupIndex).getFilterAreaEntityList();
    }

    private boolean hasChildren(FilterAreaTwoEntity option) {
        return !isPlaceTab && option.getChildAreas() != null && !option.getChildAreas().isEmpty();
    }

    /**
     * Every call rebuilds all columns from scratch with removeAllViews, so views whose listeners
     * captured an older option are dropped.
     */
    private void refresh() {
        llGroup.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            addRow(llGroup, groups.get(i).getName(), i == groupIndex, v -> {
                groupIndex = index;
                // Switching group closes any child column, since openOption belongs to the old
                // group's list.
                openOption = null;
                refresh();
            });
        }
        llOption.removeAllViews();
        for (FilterAreaTwoEntity option : options()) {
            // While a child column is open, only its option shows checked, so another option's
            // saved selection does not also look ticked.
            boolean checked = openOption != null ? option == openOption : option.getSelected() == 1;
            addRow(llOption, option.getName(), checked, v -> {
                if (hasChildren(option)) {
                    openOption = option;
                    refresh();
                } else {
                    choose(option, null);
                }
            });
        }
        llChild.removeAllViews();
        ((View) llChild.getParent()).setVisibility(openOption != null ? View.VISIBLE : View.GONE);
        if (openOption != null) {
            for (FilterAreaThreeEntity child : openOption.getChildAreas()) {
                // Reads openOption at tap time, which is still the option whose children are
                // shown.
                addRow(llChild, child.getName(), child.getSelected() == 1, v -> choose(openOption, child));
            }
        }
    }

    /**
     * child is null when the chosen option has no children.
     */
    private void choose(FilterAreaTwoEntity option, FilterAreaThreeEntity child) {
        // Only the chosen entry stays selected, across all groups.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setSelected(i == groupIndex ? 1 : 0);
            for (FilterAreaTwoEntity other : groups.get(i).getFilterAreaEntityList()) {
                // Compares by identity, so only the very entity passed in stays 1, even when two
                // entries share a name.
                other.setSelected(other == option ? 1 : 0);
                if (other.getChildAreas() != null) {
                    for (FilterAreaThreeEntity otherChild : other.getChildAreas()) {
                        otherChild.setSelected(otherChild == child ? 1 : 0);
                    }
                }
            }
        }
        FilterResultBean resultBean = new FilterResultBean();
        resultBean.setPopupType(FilterTabConfig.FILTER_TYPE_AREA);
        resultBean.setParentIndex(groupIndex);
        resultBean.setItemId(option.getArea_id());
        resultBean.setName(child != null ? child.getName() : option.getName());
        if (child != null) {
            resultBean.setChildId(child.getStreet_id());
            // A child without its own optionId reports its option's optionId instead.
            resultBean.setOptionId(child.getOption_id() != null ? child.getOption_id() : option.getOption_id());
        } else {
            resultBean.setOptionId(option.getOption_id());
        }
        // Dismisses before the callback, as the listener expects, and the reported list always
        // holds exactly one entry.
        dismiss();
        callBack.onFilterListToView(Collections.singletonList(resultBean), tabPosition);
    }
}

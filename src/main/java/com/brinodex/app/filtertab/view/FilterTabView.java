package com.brinodex.app.filtertab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brinodex.app.R;
import com.brinodex.app.filtertab.bean.FilterResultBean;
import com.brinodex.app.filtertab.listener.OnFilterToViewListener;
import com.brinodex.app.filtertab.listener.OnSelectResultListener;

import java.util.List;

/**
 * Row of filter tabs. A tap on a tab opens its popup below the row; the choice made there is
 * passed on to the OnSelectResultListener.
 */
public class FilterTabView extends LinearLayout implements OnFilterToViewListener {
    private final IPopupLoader popupLoader = new PopupEntityLoaderImpl();
    // Tabs whose choices are places (onSelectCity) rather than server options.
    private final SparseBooleanArray placeTabs = new SparseBooleanArray();
    private final SparseBooleanArray countryTabs = new SparseBooleanArray();
    private OnSelectResultListener onSelectResultListener;

    public FilterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        this.onSelectResultListener = onSelectResultListener;
    }

    /**
     * @param host           the fragment showing this row; popups use its context
     * @param data           the tab's entries, of the type its popupType expects
     * @param isCountry      for a place tab: its places are countries rather than cities
     * @param isOptionFilter true: choices are server options; false: choices are places
     */
    public void addFilterItem(Fragment host, String tabName, List data, int popupType, int tabPosition,
                              boolean isCountry, boolean isOptionFilter) {
        placeTabs.put(tabPosition, !isOptionFilter);
        countryTabs.put(tabPosition, isCountry);
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_filter, this, false);
        TextView tvTabName = tab.findViewById(R.id.tv_tab_name);
        ImageView ivTabArrow = tab.findViewById(R.id.iv_tab_arrow);
        tvTabName.setText(tabName);
        tab.setOnClickListener(v -> {
            PopupWindow popupWindow = popupLoader.getPopupEntity(host.requireContext(), data, popupType, tabPosition, this, this);
            if (popupWindow == null) return;
            tvTabName.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
            ivTabArrow.setImageResource(R.mipmap.up_arrow);
            popupWindow.setOnDismissListener(() -> {
                tvTabName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                ivTabArrow.setImageResource(R.mipmap.down_arrow);
            });
            popupWindow.showAsDropDown(this);
        });
        addView(tab);
    }

    boolean isPlaceTab(int tabPosition) {
        return placeTabs.get(tabPosition);
    }

    @Override
    public void onFilterToView(FilterResultBean resultBean, int tabPosition) {
        if (onSelectResultListener != null) {
            onSelectResultListener.onSelectResult(resultBean, tabPosition);
        }
    }

    @Override
    public void onFilterListToView(List<FilterResultBean> resultBeans, int tabPosition) {
        if (onSelectResultListener == null) return;
        if (isPlaceTab(tabPosition)) {
            FilterResultBean place = resultBeans.get(0);
            // itemId 0 is the "不限" entry.
            int isCountry = place.getItemId() == 0 ? -1 : (countryTabs.get(tabPosition) ? 1 : 0);
            onSelectResultListener.onSelectCity(place.getName(), isCountry);
        } else {
            onSelectResultListener.onSelectResultList(resultBeans, tabPosition);
        }
    }
}

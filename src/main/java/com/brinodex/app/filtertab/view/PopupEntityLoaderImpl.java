/*
 * Maps a filter tab's popup type to a new popup window built over the given list, passing the tab
 * position and the main callback through to it. Any type other than the three handled gives null,
 * so the caller gets no popup for it.
 */
package com.brinodex.app.filtertab.view;

import android.content.Context;
import android.widget.PopupWindow;

import com.brinodex.app.filtertab.FilterTabConfig;
import com.brinodex.app.filtertab.listener.OnFilterToViewListener;
import com.brinodex.app.filtertab.popupwindow.AreaSelectPopupWindow;
import com.brinodex.app.filtertab.popupwindow.MulSelectPopupWindow;
import com.brinodex.app.filtertab.popupwindow.SingleSelectPopupWindow;

import java.util.List;

/**
 * Builds a new popup for each tap, so it always shows the tab's current data.
 */
public class PopupEntityLoaderImpl implements IPopupLoader {
    @Override
    public PopupWindow getPopupEntity(Context context, List list, int popupType, int tabPosition,
                                      OnFilterToViewListener mainCallBack, FilterTabView filterTabView) {
        switch (popupType) {
            case FilterTabConfig.FILTER_TYPE_AREA:
                // Only the area popup also asks the FilterTabView whether this tab is a place tab,
                // and passes the answer as a constructor flag.
                return new AreaSelectPopupWindow(context, list, tabPosition, filterTabView.isPlaceTab(tabPosition), mainCallBack);
            case FilterTabConfig.FILTER_TYPE_SINGLE_SELECT_HAVA_PIC:
                return new SingleSelectPopupWindow(context, list, popupType, tabPosition, mainCallBack);
            case FilterTabConfig.FILTER_TYPE_MUL_SELECT:
                return new MulSelectPopupWindow(context, list, popupType, tabPosition, mainCallBack);
            default:
                // The other FilterTabConfig types are used by no tab.
                return null;
        }
    }
}

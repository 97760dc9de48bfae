/*
 * Declares one method that builds a PopupWindow for a filter tab from its data list, popup type,
 * tab position, callback and FilterTabView.
 */
package com.brinodex.app.filtertab.view;

import android.content.Context;
import android.widget.PopupWindow;

import com.brinodex.app.filtertab.listener.OnFilterToViewListener;

import java.util.List;

public interface IPopupLoader{
    PopupWindow getPopupEntity(Context context, List list, int popupType, int tabPosition,
                               OnFilterToViewListener mainCallBack, FilterTabView filterTabView);
}

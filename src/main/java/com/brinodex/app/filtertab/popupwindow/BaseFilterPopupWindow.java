/*
 * Shared popup base. It inflates the given layout as full-width, wrap-height content, and gives
 * subclasses addRow to append a tappable name row and setChecked to redraw a row's tick.
 */
package com.brinodex.app.filtertab.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinodex.app.R;

/**
 * Full-width popup shown below the tab row; a tap outside closes it. Rows are item_popup_single.
 */
public class BaseFilterPopupWindow extends PopupWindow {
    protected final Context context;

    public BaseFilterPopupWindow(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setOutsideTouchable(true);
        // A background is set together with outside touch so that outside taps dismiss the popup
        // on older platform versions too.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    protected View addRow(LinearLayout parent, String name, boolean checked, View.OnClickListener onClickListener) {
        // Inflating against the parent with attachToRoot false applies LinearLayout params, and
        // addView below adds the row exactly once.
        View row = LayoutInflater.from(context).inflate(R.layout.item_popup_single, parent, false);
        ((TextView) row.findViewById(R.id.tv_item_name)).setText(name);
        setChecked(row, checked);
        row.setOnClickListener(onClickListener);
        parent.addView(row);
        return row;
    }

    protected void setChecked(View row, boolean checked) {
        ((TextView) row.findViewById(R.id.tv_item_name))
                .setTextColor(ContextCompat.getColor(context, checked ? R.color.blue : R.color.black));
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when a row
        // toggles.
        row.findViewById(R.id.iv_item_check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}

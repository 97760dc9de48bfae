/*
 * Part of the small replacement for the CityPicker library, which no registry serves for AndroidX
 * (see CityPicker). Receives the outcome of the picker.
 */
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** position: index in the shown list; data: the chosen city; the last argument is always 0. */
    void onPick(int position, City data, int i1);

    void onLocate();

    void onCancel();
}

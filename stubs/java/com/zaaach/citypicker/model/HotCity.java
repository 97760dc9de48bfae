/*
 * Part of the small replacement for the CityPicker library, which no registry serves for AndroidX
 * (see CityPicker). A city the caller wants listed first.
 */
package com.zaaach.citypicker.model;

public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}

/*
 * Integer IDs for filter-tab kinds, each distinct, from 0 to 7.
 */
package com.brinodex.app.filtertab;

public class FilterTabConfig {
    public static final int FILTER_TYPE_PRICE_UPRIGHT = 1;
    /**
     * AREA is 0 though declared after PRICE_UPRIGHT, so use these values as IDs, not as a
     * declaration order.
     */
    public static final int FILTER_TYPE_AREA = 0;
    public static final int FILTER_TYPE_SINGLE_SELECT = 2;
    public static final int FILTER_TYPE_MUL_SELECT = 3;
    public static final int FILTER_TYPE_SINGLE_GIRD = 4;
    public static final int FILTER_TYPE_SINGLE_SELECT_HAVA_PIC = 5;
    public static final int FILTER_TYPE_PRICE_HORIZONTAL = 6;
    public static final int CITY_PICKER = 7;

}

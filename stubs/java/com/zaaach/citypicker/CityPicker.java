/*
 * Small replacement for the CityPicker library, which no registry serves for AndroidX. Written from
 * its one caller (EditorialActivity): show() opens a list dialog with the located city (if any) and
 * the hot cities first, then a built-in list of other Chinese cities, and reports the choice through
 * OnPickListener.onPick(position, city, 0), or onCancel() when the dialog is cancelled.
 */
package com.zaaach.citypicker;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CityPicker {

    // {城市, 省份}
    private static final String[][] CITIES = {
            {"天津市", "天津"}, {"重庆市", "重庆"}, {"石家庄市", "河北"}, {"太原市", "山西"},
            {"呼和浩特市", "内蒙古"}, {"沈阳市", "辽宁"}, {"大连市", "辽宁"}, {"长春市", "吉林"},
            {"哈尔滨市", "黑龙江"}, {"南京市", "江苏"}, {"苏州市", "江苏"}, {"无锡市", "江苏"},
            {"宁波市", "浙江"}, {"合肥市", "安徽"}, {"福州市", "福建"}, {"厦门市", "福建"},
            {"南昌市", "江西"}, {"济南市", "山东"}, {"青岛市", "山东"}, {"郑州市", "河南"},
            {"武汉市", "湖北"}, {"长沙市", "湖南"}, {"东莞市", "广东"}, {"佛山市", "广东"},
            {"南宁市", "广西"}, {"海口市", "海南"}, {"成都市", "四川"}, {"贵阳市", "贵州"},
            {"昆明市", "云南"}, {"拉萨市", "西藏"}, {"西安市", "陕西"}, {"兰州市", "甘肃"},
            {"西宁市", "青海"}, {"银川市", "宁夏"}, {"乌鲁木齐市", "新疆"}
    };

    private final FragmentActivity activity;
    private boolean enableAnimation;
    private int animationStyle;
    private City locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener onPickListener;

    private CityPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        this.enableAnimation = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(City city) {
        this.locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        this.hotCities = cities != null ? cities : new ArrayList<>();
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.onPickListener = listener;
        return this;
    }

    /**
     * This stub never calls OnPickListener.onLocate, unlike CityPicker, whose dialog calls it to
     * ask the caller to start locating. Here a located city appears only if setLocatedCity was
     * called before show(). A hot city or built-in city with the same name as one already listed
     * is left out, so positions count only the rows that are shown.
     */
    public void show() {
        List<City> cities = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        Set<String> names = new HashSet<>();
        if (locatedCity != null) {
            cities.add(locatedCity);
            labels.add(locatedCity.getName() + "（定位）");
            names.add(locatedCity.getName());
        }
        for (HotCity city : hotCities) {
            if (names.add(city.getName())) {
                cities.add(city);
                labels.add(city.getName() + "（热门）");
            }
        }
        for (String[] city : CITIES) {
            if (names.add(city[0])) {
                cities.add(new City(city[0], city[1], null));
                labels.add(city[0]);
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择城市")
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    if (onPickListener != null) {
                        onPickListener.onPick(which, cities.get(which), 0);
                    }
                })
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (onPickListener != null) {
                        onPickListener.onCancel();
                    }
                })
                .create();
        if (enableAnimation && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
        dialog.show();
    }
}

/*
 * Maps Chinese country and region display names to flag drawable resource IDs. The static map
 * starts empty and only init fills it, so init must run before getDrawable can find anything;
 * calling init again just re-puts the same pairs.
 */
package com.brinodex.app.util;

import com.brinodex.app.R;

import java.util.HashMap;

public class CountryFlagMap {
    /**
     * Keys are exact Chinese names such as 日本 or 美国, and HashMap lookups need an exact match, so a
     * variant spelling, extra whitespace or a name in another language misses.
     */
    static HashMap<String,Integer> countryFlagMap=new HashMap<>();
    /**
     * Puts 61 fixed pairs; each key appears once, so no entry overwrites another.
     */
    public static void init() {
        countryFlagMap.put("安提瓜",R.drawable.antigua_and_barbuda);
        countryFlagMap.put("阿根廷",R.drawable.argentinax);
        countryFlagMap.put("澳大利亚",R.drawable.australia);
        countryFlagMap.put("奥地利",R.drawable.austria);
        countryFlagMap.put("比利时",R.drawable.belgium);
        countryFlagMap.put("巴西",R.drawable.brazil);
        countryFlagMap.put("保加利亚",R.drawable.bulgaria);
        countryFlagMap.put("加拿大",R.drawable.canada);
        countryFlagMap.put("智利",R.drawable.chile);
        countryFlagMap.put("哥斯达黎加",R.drawable.costa_rica);
        countryFlagMap.put("塞浦路斯",R.drawable.cyprus);
        countryFlagMap.put("丹麦",R.drawable.denmark);
        countryFlagMap.put("多米尼克",R.drawable.dominica);
        countryFlagMap.put("埃及",R.drawable.egypt);
        countryFlagMap.put("爱沙尼亚",R.drawable.esetonia);
        countryFlagMap.put("斐济",R.drawable.fiji);
        countryFlagMap.put("芬兰",R.drawable.finland);
        countryFlagMap.put("法国",R.drawable.france);
        countryFlagMap.put("冈比亚",R.drawable.gambia);
        countryFlagMap.put("德国",R.drawable.germany);
        countryFlagMap.put("希腊",R.drawable.greece);
        countryFlagMap.put("格林纳达",R.drawable.grenada);
        countryFlagMap.put("几内亚比绍",R.drawable.guinea);
        // Regions such as 香港 and 澳门 are keyed alongside countries, so any place name shown with a
        // flag can be looked up the same way.
        countryFlagMap.put("香港",R.drawable.hong_kong);
        countryFlagMap.put("匈牙利",R.drawable.hungary);
        countryFlagMap.put("印度尼西亚",R.drawable.indonesia);
        countryFlagMap.put("马耳他",R.drawable.malta);
        countryFlagMap.put("波兰",R.drawable.republic_of_poland);
        countryFlagMap.put("新加坡",R.drawable.singapore);
        countryFlagMap.put("爱尔兰",R.drawable.ireland);
        countryFlagMap.put("意大利",R.drawable.italy);
        countryFlagMap.put("日本",R.drawable.japan);
        countryFlagMap.put("拉脱维亚",R.drawable.latvia);
        countryFlagMap.put("澳门",R.drawable.macao);
        countryFlagMap.put("马来西亚",R.drawable.malaysia);
        countryFlagMap.put("墨西哥",R.drawable.mexico);
        countryFlagMap.put("莫尔多夫",R.drawable.moldov);
        countryFlagMap.put("黑山",R.drawable.montenegro);
        countryFlagMap.put("荷兰",R.drawable.netherlands);
        countryFlagMap.put("新西兰",R.drawable.new_zealand);
        countryFlagMap.put("帕劳",R.drawable.palau);
        countryFlagMap.put("巴拿马",R.drawable.panama);
        countryFlagMap.put("秘鲁",R.drawable.peru);
        countryFlagMap.put("菲律宾",R.drawable.philippines);
        countryFlagMap.put("葡萄牙",R.drawable.portugal);
        countryFlagMap.put("北马其顿",R.drawable.republic_of_macedonia);
        countryFlagMap.put("圣基茨",R.drawable.saint_kitts_and_nevis);
        countryFlagMap.put("塞尔维亚",R.drawable.serbia);
        countryFlagMap.put("斯洛伐克",R.drawable.slovakia);
        countryFlagMap.put("韩国",R.drawable.south_korea);
        countryFlagMap.put("西班牙",R.drawable.spain);
        countryFlagMap.put("圣卢西亚",R.drawable.st_lucia);
        countryFlagMap.put("瑞典",R.drawable.sweden);
        countryFlagMap.put("瑞士",R.drawable.switzerland);
        countryFlagMap.put("土耳其",R.drawable.turkey);
        countryFlagMap.put("阿联酋",R.drawable.united);
        countryFlagMap.put("英国",R.drawable.kingdom);
        countryFlagMap.put("美国",R.drawable.usa);
        countryFlagMap.put("乌拉圭",R.drawable.uruguay);
        countryFlagMap.put("瓦努阿图",R.drawable.vanuatu);
        countryFlagMap.put("泰国",R.drawable.thailand);
    }
    /**
     * Returns a boxed Integer that is null for an unknown name or before init has run; assigning
     * it straight to an int without a null check throws NullPointerException.
     */
    public static Integer getDrawable(String country){
        return countryFlagMap.get(country);
    }

}

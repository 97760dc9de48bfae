package com.brinodex.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class TimeUtils {
    
    /**
     * 将时间戳(毫秒)转换为日期字符串
     * @param timestamp 时间戳(毫秒)
     * @param pattern 日期格式，如 "yyyy-MM-dd HH:mm:ss"
     * @return 格式化后的日期字符串
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        if (timestamp <= 0) {
            return "";
        }
        
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * 将时间戳(毫秒)转换为日期字符串，使用默认格式
     * @param timestamp 时间戳(毫秒)
     * @return 格式化后的日期字符串
     */
    public static String formatTimestampFriendly(long timestamp) {
        return formatTimestamp(timestamp, "MM-dd HH:mm");
    }
    
    /**
     * 将日期时间字符串转换为时间戳(毫秒)
     * @param dateTime 格式为 yyyy-MM-dd HH:mm:ss 的时间字符串
     * @return 时间戳(毫秒)，转换失败返回-1
     */
    public static long convertToTimestamp(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) {
            return -1;
        }
        
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dateTime);
            return date != null ? date.getTime() : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * 将日期时间字符串转换为友好格式
     * @param dateTime 格式为 yyyy-MM-dd HH:mm:ss 的时间字符串
     * @return 格式化后的日期字符串
     */
    public static String formatTimeFriendly(String dateTime) {
        long timestamp = convertToTimestamp(dateTime);
        if (timestamp > 0) {
            return formatTimestampFriendly(timestamp);
        }
        return dateTime;
    }
    
    /**
     * 获取当前时间戳
     * @return 当前时间戳(毫秒)
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
    
    /**
     * 将当前时间格式化为指定格式
     * @param pattern 日期格式
     * @return 格式化后的日期字符串
     */
    public static String getCurrentTimeString(String pattern) {
        return formatTimestamp(getCurrentTimestamp(), pattern);
    }
    
    /**
     * 将秒级时间戳转换为毫秒级
     * @param timeInSeconds 秒级时间戳
     * @return 毫秒级时间戳
     */
    public static long convertSecondsToMillis(long timeInSeconds) {
        return timeInSeconds * 1000;
    }
}

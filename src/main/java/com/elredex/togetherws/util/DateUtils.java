/*
 * Parses server timestamps in the "yyyy-MM-dd HH:mm:ss" pattern and turns them into a relative
 * hint or a count of remaining seconds. Empty, "null" and unparsable input all make parse return
 * null.
 */
package com.elredex.togetherws.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String dateTime) {
        if (dateTime == null || dateTime.equals("") || dateTime.equals("null")) {
            return null;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat instances hold mutable
            // parsing state.
            return new SimpleDateFormat(PATTERN).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为 "刚刚"、"N分钟前"、"N小时前"、"N天前"，更早的显示日期；无法解析时返回 ""
     */
    public static String getHintFromDate(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return "";
        }
        // Dates in the future give a negative value, which falls into the "刚刚" case.
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            // Example: 150 seconds gives minutes 2 and "2分钟前"; every unit is truncated, not
            // rounded.
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 从现在到该时间还剩多少秒；已过去或无法解析时 <=0
     */
    public static long secondsUntil(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return 0;
        }
        // Integer division drops the remainder, so a time 1500 ms ahead gives 1.
        return (date.getTime() - System.currentTimeMillis()) / 1000;
    }
}

/*
 * Gives the current time as a Timestamp and turns a Timestamp into a short display string.
 */
package com.example.group5_5.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class MyDateUtil {

    /**
     * 当前时间
     */
    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * 显示用的时间：今天的显示为 HH:mm，其余显示为 yyyy-MM-dd。time 为 null 时抛出异常
     */
    public static String formatToday(Timestamp time) {
        // A new SimpleDateFormat is built for each use, since that class is not thread-safe and
        // must not be shared across threads. Both dates are formatted in the default time zone and
        // compared as strings, so the day boundary follows the device's local time.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(time);
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            // For example, a time from earlier today shows as "09:30", while any time on another
            // day, past or future, shows as its yyyy-MM-dd string.
            return new SimpleDateFormat("HH:mm").format(time);
        }
        return day;
    }
}

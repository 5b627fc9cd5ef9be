/*
 * Formats epoch-millisecond strings as dates in the default time zone; a non-numeric string makes
 * Long.parseLong throw NumberFormatException.
 */
package com.evlebex.dlw.mystore_buiness.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeUtil {

    /** 毫秒时间戳转 "yyyy-MM-dd HH:mm:ss" */
    public static String stampToDate1(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }
}

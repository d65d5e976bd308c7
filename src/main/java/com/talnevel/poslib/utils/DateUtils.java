/*
 * Formats the current moment with SimpleDateFormat in the default locale; getTime is getData with
 * pattern HHmmss, so 14:05:09 gives "140509".
 */
package com.talnevel.poslib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前日期时间的格式化
 */
public class DateUtils {

    /**
     * 当前时间 HHmmss
     */
    public static String getTime() {
        return getData("HHmmss");
    }

    /**
     * 按 pattern 格式化的当前日期，如 "MMdd"
     */
    public static String getData(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}

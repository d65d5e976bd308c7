package com.talnevel.utilslib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public final class UDateUtils {

    private UDateUtils() {
    }

    /** Parses text with the given format; null when it does not parse. */
    public static Date parse(String text, DateFormat format) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats a date with the given pattern; "" for no date. */
    public static String date2String(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date, String pattern) {
        return date2String(date, pattern);
    }

    public static Date string2Date(String text, DateFormat format) {
        return parse(text, format);
    }

    /** The current time in the given format. */
    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }

    public static String formatCurrent(DateFormat format) {
        return getNowString(format);
    }

    /** A time in milliseconds in the given pattern. */
    public static String formatServerTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * How far the given time lies from now, in units of unit milliseconds: negative when it is
     * past. Text that does not parse throws ParseException.
     */
    public static long getTimeSpanByNow(String time, DateFormat format, int unit) throws ParseException {
        return (format.parse(time).getTime() - System.currentTimeMillis()) / unit;
    }
}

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
}

package com.teltalor.het.utils;

/**
 * Log helpers.
 */
public class Util {

    /** "method(File.java:line) " of the caller, to prefix log lines. */
    public static String getMethodLine() {
        StackTraceElement e = new Throwable().getStackTrace()[1];
        return e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ") ";
    }
}

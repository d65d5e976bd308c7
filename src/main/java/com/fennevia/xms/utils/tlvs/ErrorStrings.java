package com.fennevia.xms.utils.tlvs;

/**
 * Texts of the TLV coders' exceptions.
 */
public class ErrorStrings {

    public static String paramInvalidValue(String paramName) {
        return "Invalid value of parameter " + paramName;
    }
}

// Stand-in for the face-check library's string helper (the library is not in the tree).
package com.talnevel.bodychecklib.common.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

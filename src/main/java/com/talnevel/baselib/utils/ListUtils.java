/*
 * Null-tolerant emptiness test for any List.
 */
package com.talnevel.baselib.utils;

import java.util.List;

public class ListUtils {

    public static boolean isListEmpty(List list) {
        // True for null or size zero.
        return list == null || list.size() <= 0;
    }
}

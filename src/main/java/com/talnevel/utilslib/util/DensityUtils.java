/*
 * Converts dp to pixels with the display density; the cast truncates, so 1.5dp at density 1.5
 * (2.25px) gives 2.
 */
package com.talnevel.utilslib.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp 与 px 换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

package com.talnevel.bodychecklib.util.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Holds back touches on a screen for a short time: the window takes no touch for the given
 * milliseconds, then takes them again.
 */
public final class ClickThrottle {

    private ClickThrottle() {
    }

    public static void throttle(final Activity activity, long millis) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }, millis);
    }
}

/*
 * Exposes device and app details through the DeviceInfo singleton. The details are gathered once,
 * when DeviceInfo is first loaded.
 */
package com.talnevel.dzgplus.global;

import android.os.Build;

public final class AppConstants {

    public static final class DeviceInfo {
        public static final DeviceInfo INSTANCE;
        private static final String appVersion;
        private static String dynamicCode = "dynamicode";
        private static final String model;
        private static final String release;

        private DeviceInfo() {
        }

        public final String getAppVersion() {
            return appVersion;
        }

        /**
         * Joins the parts with underscores. With release 13, model X1 and version 2.0 it gives
         * Android_13_X1_2.0_klhb.
         */
        public final String getSysInfo() {
            return "Android_" + release + '_' + model + '_' + appVersion + "_klhb";
        }

        public final String getDynamicCode() {
            return dynamicCode;
        }

        static {
            INSTANCE = new DeviceInfo();
            release = Build.VERSION.RELEASE;
            model = Build.MODEL;
            // Read once at class load, so a value the application sets later is not seen here.
            appVersion = DzgPlusApplication.Companion.getAppVersion();
            dynamicCode = "dynamicode";
        }
    }
}

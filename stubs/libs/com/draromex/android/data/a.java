package com.draromex.android.data;

/**
 * Stand-in for the itron audio SDK's reader-version table (obfuscated
 * com.draromex.android.data.a, not in the tree): a(version) tells whether a reader of that
 * version takes the new (high) audio rates. The stand-in knows one line of readers, "ITR" from
 * 3.00 on, the version the stand-in reader reports.
 */
public final class a {

    private a() {
    }

    public static boolean a(String version) {
        if (version == null || !version.startsWith("ITR")) {
            return false;
        }
        try {
            return Double.parseDouble(version.substring(3)) >= 3.0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

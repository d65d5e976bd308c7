/*
 * Keeps process-wide values in public static fields of a class that cannot be instantiated,
 * because its only constructor is private, so any code may read or overwrite them at any time.
 */
package com.talnevel.dzgplus.global;

import com.talnevel.location.LocationInfo;

/**
 * Process-wide values of the home tab: the last location and the shop's fee tables.
 */
public final class GlobalState {

    private GlobalState() {
    }

    public static LocationInfo locationInfo;

    /**
     * Fee values are held as String rather than numbers, and each stays null until some code
     * assigns it.
     */
    public static String jsdDebitCardFee;
    public static String jsdDebitCardTop;
    public static String jsdCreditCardFee;
    public static String jsdCreditCardTop;
    public static String qpDebitCardLowestFee;
    public static String qpCreditCardLowestFee;
    public static String ncpayDebitCardFee;
    public static String ncpayDebitCardPayFee;
    public static String ncpayCreditCardFee;
    public static String ncpayCreditCardPayFee;
    public static String commonDebitCardFee;
    public static String commonDebitCardTop;
    public static String commonCreditCardFee;
    public static String commonCreditCardTop;
}

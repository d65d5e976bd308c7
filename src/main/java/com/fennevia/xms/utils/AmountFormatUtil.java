/*
 * Converts amounts between yuan and cent as doubles by multiplying or dividing by 100. The String
 * overloads parse with Double.valueOf first, so null or non-numeric text throws instead of
 * returning a value. Cents are formatted as a twelve-digit zero-padded string and yuan with at
 * most two decimals, and both formats truncate rather than round.
 */
package com.fennevia.xms.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountFormatUtil {

    public static Double Yuan2Cent(Double yuan){
        return yuan * 100.00;
    }
    public static Double Yuan2Cent(String yuan){
        Double yuanAmount = Double.valueOf(yuan);
        return Yuan2Cent(yuanAmount);
    }

    public static Double Cent2Yuan(Double cent){
        return cent / 100.00;
    }
    public static Double Cent2Yuan(String cent){
        Double centAmount = Double.valueOf(cent);
        return Cent2Yuan(centAmount);
    }

    /**
     * Pads to twelve digits and truncates any fraction after rounding off binary noise at six
     * decimals: 1234.9 gives 000000001234, and 28.999999999999996 gives 000000000029.
     */
    public static String FormatAmountCent(double cent){
        DecimalFormat d=new DecimalFormat("000000000000");
        d.setRoundingMode(RoundingMode.DOWN);
        String centAmountStr=d.format(BigDecimal.valueOf(cent).setScale(6, RoundingMode.HALF_UP));
        return centAmountStr;
    }

    /**
     * Drops trailing zeros and truncates past two decimals: 12.349 gives 12.34, and 12.0 gives 12.
     */
    public static String FormatAmountYuan(double yuan){
        DecimalFormat d=new DecimalFormat("0.##");
        d.setRoundingMode(RoundingMode.DOWN);
        String yuanAmountStr=d.format(yuan);
        return yuanAmountStr;
    }
}

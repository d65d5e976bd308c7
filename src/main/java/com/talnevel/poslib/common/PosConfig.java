/*
 * Process-wide mutable static settings; businessType starts as NONE until it is assigned.
 */
package com.talnevel.poslib.common;

import com.talnevel.poslib.data.BusinessType;

public class PosConfig {
    //是否停止扫描
    public static boolean isScanTimeOut = false;

    public static BusinessType businessType = BusinessType.NONE;
}

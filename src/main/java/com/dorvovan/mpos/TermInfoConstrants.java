/*
 * String constants naming terminal-information fields: serial number, card and peripheral support
 * flags, boot, app and firmware versions, terminal number, PSAM id, terminal id and PBOC type.
 */
package com.dorvovan.mpos;

public class TermInfoConstrants {
    /**
     * Each constant's value, not its Java name, is the actual key text, so renaming a constant
     * changes nothing at runtime but editing a value changes the key.
     */
    public static final String SN = "sn";
    public static final String IS_SUPPORT_MAGCARD = "isSupportMAGCARD";
    public static final String IS_SUPPORT_ICCARD = "isSupportICCARD";
    public static final String IS_SUPPORT_RFCARD = "isSupportRFCARD";
    public static final String IS_SUPPORT_DISPLAY = "isSupportDisplay";
    public static final String IS_SUPPORT_PRINTER = "isSupportPrinter";
    public static final String IS_SUPPORT_AUDIO = "isSupportAudio";

    public static final String BOOT_VERSION = "bootVersion";
    // app版本.
    public static final String APP_VERSIION = "appVersion";

    // 终端号.
    public static final String TERMINAL_NUM = "terminalNum";
    // 固件版本号,eg:v100,v200,v80,v98.
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    // psam卡号/默认超时时间
    public static final String PSAM_ID = "psamId";
    public static final String TERMINAL_ID = "terminalId";
    public static final String PBOC_TYPE = "pbocType";
}

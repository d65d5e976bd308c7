package com.newland.mtype;

/**
 * Stand-in for the Newland ME3x SDK (not served): the reader's identity. The unique SN is tag (2 digits) + length (3 digits) + value items:
 * 02 the terminal's unique serial (TUSN), 03 the KSN; the stand-in reader's serial is StandInCard's.
 */
public class DeviceInfo {
    private final String serial;

    public DeviceInfo(String serial) {
        this.serial = serial;
    }

    public String getKSN() {
        return serial;
    }

    public String getDeviceUniqueSN() {
        return item("02", serial) + item("03", serial);
    }

    private static String item(String tag, String value) {
        return tag + String.format("%03d", value.length()) + value;
    }
}

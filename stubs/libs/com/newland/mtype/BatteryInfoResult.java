package com.newland.mtype;

/** Stand-in for the Newland ME3x SDK (not served): the reader's battery level (percent). */
public class BatteryInfoResult {
    private final String electricBattery;

    public BatteryInfoResult(String electricBattery) {
        this.electricBattery = electricBattery;
    }

    public String getElectricBattery() {
        return electricBattery;
    }
}

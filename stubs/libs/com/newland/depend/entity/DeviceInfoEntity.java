package com.newland.depend.entity;

import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.DeviceInfo;

/** Stand-in for the Newland ME3x SDK (not served): the reader's information as the manager reports it. */
public class DeviceInfoEntity {
    private final DeviceInfo deviceInfo;
    private final BatteryInfoResult batteryInfo;

    public DeviceInfoEntity(DeviceInfo deviceInfo, BatteryInfoResult batteryInfo) {
        this.deviceInfo = deviceInfo;
        this.batteryInfo = batteryInfo;
    }

    public String getKsn() {
        return deviceInfo.getKSN();
    }
}

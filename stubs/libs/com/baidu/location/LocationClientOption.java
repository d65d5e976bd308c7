// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the options LocationClient is given.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * The argument is ignored in this stub. The SDK uses it to add the device's heading to each
     * fix.
     */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}

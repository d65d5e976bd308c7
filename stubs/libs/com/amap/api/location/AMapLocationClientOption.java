// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): the options AMapLocationClient is given.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;
    boolean onceLocation;

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }
}

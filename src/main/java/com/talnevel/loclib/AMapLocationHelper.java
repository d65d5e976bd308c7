/*
 * One-shot location helper built on the AMap location SDK. init creates a client set for a single
 * fix, with address lookup on and mock locations off. startLocation registers a listener that
 * wraps the caller's result callback, then starts the client if it is not already running. The
 * listener turns the first non-null reply into a ULocationResult, or into an error code and
 * message, and then calls stopLocation, which detaches the listener and stops the client.
 */
package com.talnevel.loclib;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocationHelper implements ULocationHelper {

    private Context context;
    /**
     * stopLocation keeps the client, so a later start reuses it without running init again.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationListener listener = null;

    public AMapLocationHelper(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setNeedAddress(true); //是否返回地址信息
        locationOption.setOnceLocation(true); //是否单次定位
        locationOption.setMockEnable(false); //是否允许模拟位置
        locationClient.setLocationOption(locationOption);
    }

    @Override
    public void startLocation(final ULocationResultListener result) {
        if (locationClient == null) {
            init();
        }
        // While the client is already started this call does nothing, and the new result callback
        // is not registered.
        if (!locationClient.isStarted()) {
            listener = new MyLocationListener(result);
            locationClient.setLocationListener(listener);
            locationClient.startLocation();
        }
    }

    @Override
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stopLocation();
        }
        listener = null;
    }

    public class MyLocationListener implements AMapLocationListener {

        private ULocationResultListener result;

        public MyLocationListener(ULocationResultListener result) {
            this.result = result;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location is ignored: nothing is reported and the client is not stopped.
            if (aMapLocation != null) {
                // An AMap error code of 0 means success. Any other code goes to onError along with
                // the SDK's own error text.
                if (aMapLocation.getErrorCode() == 0) {
                    ULocationResult loc = new ULocationResult();
                    double longitude = aMapLocation.getLongitude();
                    double latitude = aMapLocation.getLatitude();
                    loc.setLocType(aMapLocation.getLocationType());
                    loc.setLatitude(latitude);
                    loc.setLongitude(longitude);
                    loc.setLocTypeDesc(getDescByLocType(aMapLocation.getLocationType()));
                    loc.setProvince(aMapLocation.getProvince());
                    loc.setCity(aMapLocation.getCity());
                    // District is stored as county and street as town, so these fields match the
                    // Baidu helper's output.
                    loc.setCounty(aMapLocation.getDistrict());
                    loc.setTown(aMapLocation.getStreet());
                    loc.setAddress(aMapLocation.getAddress());
                    result.onSuccess(LocationPlatform.AMAP, loc);
                } else {
                    result.onError(LocationPlatform.AMAP, aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                }
                // Stopping after either outcome means each start delivers at most one result.
                stopLocation();
            }
        }

    }

    /**
     * Maps an AMap location type to the description stored in the result. Codes with no case here,
     * such as 3 or 7, get the default text.
     */
    private String getDescByLocType(int locType) {
        String typeDesc;
        switch (locType) {
            case 0:
                typeDesc = "定位失败";
                break;
            case 1:
                typeDesc = "GPS定位结果";
                break;
            case 2:
                typeDesc = "前次定位结果";
                break;
            case 4:
                typeDesc = "缓存定位结果";
                break;
            case 5:
                typeDesc = "Wifi定位结果";
                break;
            case 6:
                typeDesc = "基站定位结果";
                break;
            case 8:
                typeDesc = "离线定位结果";
                break;
            case 9:
                typeDesc = "最后位置缓存";
                break;
            default:
                typeDesc = "未知返回类型";
                break;
        }
        return typeDesc;
    }
}

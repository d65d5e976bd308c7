/*
 * Location helper built on the Baidu location SDK, implementing the same ULocationHelper start and
 * stop calls as the AMap helper. init sets up a high-accuracy client with address lookup and GPS
 * on. startLocation replaces any registered listener with one that wraps the caller's callback,
 * then starts the client. The listener waits for a fix with non-zero coordinates, asking again
 * otherwise. It reports GPS, offline and network fixes as success and any other type as an error
 * with a described code, then stops the client.
 */
package com.talnevel.loclib;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDLocationHelper implements ULocationHelper {

    private Context context;
    /**
     * stopLocation keeps this client, so later starts reuse it without running init again.
     */
    public LocationClient locationClient = null;
    public BDAbstractLocationListener listener = null;

    public BDLocationHelper(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位
        locationOption.setIsNeedAddress(true); // 定位结果包含地址信息
        locationOption.setNeedDeviceDirect(false); // 位置结果中不包含手机的方向
        locationOption.setIgnoreKillProcess(true); // 停止定位时不杀死定位服务
        locationOption.setOpenGps(true); // 打开GPS
        locationClient.setLocOption(locationOption);
    }

    @Override
    public void startLocation(ULocationResultListener result) {
        if (locationClient == null) {
            init();
        }
        // A start before the first fix drops the earlier listener, so only the latest result
        // listener is registered and stopLocation unregisters it.
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
        listener = new MyLocationListener(result);
        locationClient.registerLocationListener(listener);
        // start is called on every request, even if an earlier run has not finished.
        locationClient.start();
    }

    @Override
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
            locationClient.stop();
        }
        // Clearing the field lets the next start skip the unregister step.
        listener = null;
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        private ULocationResultListener result;

        public MyLocationListener(ULocationResultListener result) {
            this.result = result;
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double longitude = bdLocation.getLongitude();
            double latitude = bdLocation.getLatitude();

            // Exactly 0,0 counts as no fix yet. For example, latitude 0.0 with longitude 0.0 takes
            // the else branch and asks again, while 0.0 with 116.4 is handled as a fix.
            if (latitude != 0 || longitude != 0) {
                // Only GPS, offline and network types count as success. For example, type 62 or
                // 167 goes to onError with its text from getDescByLocType.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // 定位成功
                    ULocationResult loc = new ULocationResult();
                    loc.setLocType(bdLocation.getLocType());
                    loc.setLatitude(latitude);
                    loc.setLongitude(longitude);
                    loc.setLocTypeDesc(getDescByLocType(bdLocation.getLocType()));
                    loc.setProvince(bdLocation.getProvince());
                    loc.setCity(bdLocation.getCity());
                    loc.setCounty(bdLocation.getDistrict());
                    loc.setTown(bdLocation.getStreet());
                    loc.setAddress(bdLocation.getAddrStr());
                    result.onSuccess(LocationPlatform.BAIDU, loc);
                } else {
                    // 定位失败
                    result.onError(LocationPlatform.BAIDU, bdLocation.getLocType(), getDescByLocType(bdLocation.getLocType()));
                }
                // Stopping after either outcome means each start yields one result.
                stopLocation();
            } else {
                // The client is not stopped here: requestLocation asks the running client for
                // another fix while this listener stays registered.
                locationClient.requestLocation();
            }
        }
    }

    /**
     * Maps Baidu location types to text, used both as the success description and as the error
     * message. Unlisted codes get the default text.
     */
    private String getDescByLocType(int locType) {
        String typeDesc;
        switch (locType) {
            case 61:
                typeDesc = "GPS定位结果";
                break;
            case 62:
                typeDesc = "定位失败";
                break;
            case 63:
                typeDesc = "网络异常";
                break;
            case 66:
                typeDesc = "离线定位结果";
                break;
            case 67:
                typeDesc = "离线定位失败";
                break;
            case 161:
                typeDesc = "网络定位结果";
                break;
            case 162:
                typeDesc = "请求串密文解析失败";
                break;
            case 167:
                typeDesc = "服务端定位失败";
                break;
            case 505:
                typeDesc = "AK不存在或者非法";
                break;
            default:
                typeDesc = "未知返回类型";
                break;
        }
        return typeDesc;
    }

}

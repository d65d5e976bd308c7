/*
 * Process-wide entry point for location: a singleton that passes each outcome to its registered
 * listeners. If mock mode is on and a mock address is set, startLocation hands the stored mock
 * result straight to every listener. Otherwise it starts a new Baidu helper; on a Baidu error it
 * tries once with a new AMap helper, and reports errors to listeners only if AMap also fails. init
 * must supply a Context before a real start, because the helpers build their clients from it.
 */
package com.talnevel.loclib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocationManager {

    private static final String TAG = "LocationManager";
    private Context context;
    /**
     * init clears this list, so listeners added before init are dropped.
     */
    private List<ULocationResultListener> listeners = new ArrayList<>();

    private boolean isMockLocationEnable = false;
    private ULocationResult mockResult = null; //模拟位置结果
    /**
     * The provider of the running attempt. onError reads it to choose between falling back and
     * reporting.
     */
    private LocationPlatform currentPlatform = null; //当前定位平台
    private ULocationHelper locationHelper = null;

    private LocationManager() {
    }

    /**
     * Calling init again also clears every listener.
     */
    public void init(Context context) {
        this.context = context;
        this.listeners.clear();
    }

    public void addLocationListener(ULocationResultListener listener) {
        listeners.add(listener);
    }

    public void removeLocationListener(ULocationResultListener listener) {
        listeners.remove(listener);
    }

    private static class LocationInstance {
        /**
         * Holder class: the instance is created the first time getInstance touches it, and JVM
         * class initialization runs that creation once.
         */
        private static final LocationManager instance = new LocationManager();
    }

    public static LocationManager getInstance() {
        return LocationManager.LocationInstance.instance;
    }


    public boolean isMockLocationEnable() {
        return isMockLocationEnable;
    }

    public void setMockLocationEnable(boolean mockLocationEnable) {
        isMockLocationEnable = mockLocationEnable;
    }


    /**
     * 模拟位置(完整)
     */
    public void setMockAddress(String province, String city, String county, String town, String address) {
        // Only address fields are set. Location type and coordinates keep whatever defaults a new
        // ULocationResult has.
        this.mockResult = new ULocationResult();
        mockResult.setProvince(province);
        mockResult.setCity(city);
        mockResult.setCounty(county);
        mockResult.setTown(town);
        mockResult.setAddress(address);
    }


    /**
     * 获取模拟地址(省市区县及乡镇)
     */
    public String getMockArea() {
        String res = null;
        if (mockResult != null) {
            // Joins the parts with no separator, for example A+B+C+D gives ABCD. A null part
            // becomes the text null.
            res = mockResult.getProvince() + mockResult.getCity() + mockResult.getCounty() + mockResult.getTown();
        }
        return res;
    }


    /**
     * 获取模拟地址(完整的详细地址)
     */
    public String getMockAddress() {
        String res = null;
        if (mockResult != null) {
            res = mockResult.getAddress();
        }
        return res;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Mock mode needs both the flag and a mock address. With only the flag set, a real
        // location request runs.
        if (isMockLocationEnable() && mockResult != null) {
            Log.d(TAG, "[startWithPlatform]:" + LocationPlatform.MOCK.getName());
            Log.d(TAG, "[startWithPlatform]" + mockResult.toString());
            if (!listeners.isEmpty()) {
                // Looping over a copy lets a listener add or remove listeners inside its callback
                // without a ConcurrentModificationException.
                for (ULocationResultListener listener : new ArrayList<>(listeners)) {
                    listener.onSuccess(LocationPlatform.MOCK, mockResult);
                }
            }
        } else {
            currentPlatform = LocationPlatform.BAIDU;
            // Each real start builds a new Baidu helper and tries Baidu first, whichever provider
            // served the last run.
            locationHelper = new BDLocationHelper(context);
            startWithPlatform(locationHelper);
        }
    }

    /**
     * 使用不同的定位平台开始定位
     */
    private void startWithPlatform(ULocationHelper helper) {
        helper.startLocation(new ULocationResultListener() {
            @Override
            public void onSuccess(LocationPlatform platform, ULocationResult result) {
                Log.d(TAG, "[startWithPlatform]:" + platform.getName() + " " + result.getLocTypeDesc());
                Log.d(TAG, "[startWithPlatform]" + result.toString());

                if (!listeners.isEmpty()) {
                    for (ULocationResultListener listener : new ArrayList<>(listeners)) {
                        listener.onSuccess(platform, result);
                    }
                }
            }

            @Override
            public void onError(LocationPlatform platform, int code, String msg) {
                Log.e(TAG, "[startWithPlatform]:" + platform.getName());
                Log.e(TAG, "[startWithPlatform] code = " + code + " " + msg);
                // The fallback has a single step. For example, a Baidu error with code 62 starts
                // AMap, and only if AMap then fails do listeners get AMAP with AMap's code and
                // message.
                if (currentPlatform == LocationPlatform.BAIDU) {
                    Log.d(TAG, "=== 切换至高德定位 ===");
                    locationHelper = new AMapLocationHelper(context);
                    currentPlatform = LocationPlatform.AMAP;
                    // The AMap result comes back through a new callback of this same method, now
                    // with currentPlatform set to AMAP.
                    startWithPlatform(locationHelper);
                } else {
                    // Only the final failure is forwarded. A Baidu error is logged but never
                    // reaches listeners.
                    for (ULocationResultListener listener : new ArrayList<>(listeners)) {
                        listener.onError(platform, code, msg);
                    }
                }
            }
        });
    }

}

// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): locates with Android's own
// LocationManager (last known GPS, else network fix) and Geocoder, and reports the fix to the listener on the
// main thread; without a fix the report carries error code 6 (12 without the location permission).
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reports one last-known fix per call, posted to the main thread, even when onceLocation is
     * false. The SDK instead keeps locating at its interval until stopLocation.
     */
    public void startLocation() {
        started = true;
        final AMapLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
                if (option.onceLocation) {
                    started = false;
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    @SuppressLint("MissingPermission")
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = AMapLocation.LOCATION_TYPE_GPS;
        try {
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null && manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = AMapLocation.LOCATION_TYPE_WIFI;
            }
        } catch (SecurityException e) {
            AMapLocation denied = new AMapLocation("lbs");
            denied.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return denied;
        }
        AMapLocation result = new AMapLocation("lbs");
        if (fix == null) {
            result.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败");
            return result;
        }
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        result.setLocationType(type);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(),
                            a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                }
            } catch (Exception ignored) {
                // coordinates only
            }
        }
        return result;
    }
}

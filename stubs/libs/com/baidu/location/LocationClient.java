// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): locates with Android's own
// LocationManager (last known GPS fix when the option opens GPS, else the network fix) and Geocoder, and
// reports each fix to the registered listeners on the main thread. With no fix it reports locType 62 and
// coordinates Double.MIN_VALUE, as the SDK does.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /**
     * Only 0 and 1 come back here. The SDK can also return other codes, such as one for requests
     * made too often.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    @SuppressLint("MissingPermission")
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            if (manager != null && option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                result.setLocType(BDLocation.TypeGpsLocation);
            }
            if (fix == null && manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                result.setLocType(BDLocation.TypeNetWorkLocation);
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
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

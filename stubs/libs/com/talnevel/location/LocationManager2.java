// Stand-in for the absent location library (com.talnevel.location): locates with Android's own
// LocationManager (last known GPS, else network fix) and Geocoder, and passes the result to every listener
// on the main thread.
package com.talnevel.location;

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

public class LocationManager2 {
    public static final int ERROR_NO_FIX = 63;

    private static LocationManager2 instance;

    private final List<LocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }
        return instance;
    }

    /** Each startLocation call gives one result (a last known fix), so once and continuous are alike here. */
    public void setOnce(boolean once) {
    }

    public synchronized void addListener(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        Context context = applicationContext();
        Location fix = null;
        boolean gps = false;
        if (context != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
                gps = fix != null;
                if (fix == null) {
                    fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        final LocationStatus status = gps ? LocationStatus.GPS : LocationStatus.NETWORK;
        final LocationClient source = gps ? LocationClient.GPS : LocationClient.NETWORK;
        if (fix == null) {
            deliver(null, status, source);
            return;
        }
        LocationInfo info = new LocationInfo();
        info.setLatitude(fix.getLatitude());
        info.setLongitude(fix.getLongitude());
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    info.setProvince(address.getAdminArea());
                    info.setCity(address.getLocality());
                    info.setCounty(address.getSubLocality());
                    info.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                }
            } catch (Exception ignored) {
                // no address for this fix: coordinates only
            }
        }
        deliver(info, status, source);
    }

    private void deliver(final LocationInfo info, final LocationStatus status, final LocationClient source) {
        final List<LocationListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LocationListener listener : targets) {
                    if (info != null) {
                        listener.onLocationSuccess(status, info);
                        listener.onLocationSuccess(source, info);
                    } else {
                        listener.onLocationError(status, ERROR_NO_FIX, "no location fix");
                        listener.onLocationFailed(source, ERROR_NO_FIX, "no location fix");
                    }
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("PrivateApi")
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for the absent location library (com.talnevel.location): the same locating as
// LocationManager2, under the names ReceiveCardAddActivity calls.
package com.talnevel.location;

public class LocationHelper {
    private static LocationHelper instance;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void registerListener(LocationListener listener) {
        LocationManager2.getInstance().addListener(listener);
    }

    public void unregisterListener(LocationListener listener) {
        LocationManager2.getInstance().removeListener(listener);
    }

    public void startLocation() {
        LocationManager2.getInstance().startLocation();
    }
}

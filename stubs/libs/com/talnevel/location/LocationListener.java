// Stand-in for the absent location library (com.talnevel.location): the result callback. Its callers
// override it in two forms (LocationManager2's and LocationHelper's); each gets both, and keeps the one it overrides.
package com.talnevel.location;

public interface LocationListener {
    default void onLocationSuccess(LocationStatus status, LocationInfo info) {
    }

    default void onLocationError(LocationStatus status, int code, String msg) {
    }

    default void onLocationSuccess(LocationClient source, LocationInfo info) {
    }

    default void onLocationFailed(LocationClient source, int code, String msg) {
    }
}

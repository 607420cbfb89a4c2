// Stand-in for Google Play services' location, which no machine here has: a request for updates,
// handed on as Android's own location request.
package com.google.android.gms.location;

public final class LocationRequest {

    /** Same value as Android's LocationRequest.QUALITY_HIGH_ACCURACY. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final android.location.LocationRequest.Builder mBuilder =
            new android.location.LocationRequest.Builder(0);

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mBuilder.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mBuilder.setMinUpdateIntervalMillis(millis);
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mBuilder.setQuality(priority);
        return this;
    }

    android.location.LocationRequest toDeviceRequest() {
        return mBuilder.build();
    }
}

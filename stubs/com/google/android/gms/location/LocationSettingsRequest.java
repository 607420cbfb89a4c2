// Stand-in for Google Play services' location, which no machine here has. The check asks only
// whether the device's location is on, so the builder keeps no request.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

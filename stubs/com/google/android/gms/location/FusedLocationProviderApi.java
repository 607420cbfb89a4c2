// Stand-in for Google Play services' fused location, which no machine here has: each fix of the
// device's GPS provider goes to the listener, on the main thread, until its updates are removed.
// A client that is not connected changes nothing.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<>();

    public void requestLocationUpdates(
            GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            return;
        }
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        mForwarders.put(listener, forwarder);
        LocationServices.deviceLocation(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.toDeviceRequest(), client.getContext().getMainExecutor(), forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            return;
        }
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            LocationServices.deviceLocation(client).removeUpdates(forwarder);
        }
    }
}

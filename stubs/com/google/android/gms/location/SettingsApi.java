// Stand-in for Google Play services' location settings check, which no machine here has: success
// while the device's location is on, else RESOLUTION_REQUIRED with a resolution that opens the
// device's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(
            GoogleApiClient client, LocationSettingsRequest request) {
        Status status;
        if (!client.hasConnectedApi(LocationServices.API)) {
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        } else if (LocationServices.deviceLocation(client).isLocationEnabled()) {
            status = new Status(CommonStatusCodes.SUCCESS);
        } else {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, PendingIntent.getActivity(
                    client.getContext(), 0, settings, PendingIntent.FLAG_IMMUTABLE));
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}

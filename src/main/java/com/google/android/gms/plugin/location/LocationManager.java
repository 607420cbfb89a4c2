/*
 * Turns a fused-location request into callbacks on a UnityLocationListener. startLocationUpdates
 * first asks the settings API whether the device can serve the request. If it can, this object is
 * registered for updates. If the user can fix the settings, the system dialog opens; any other
 * status goes to onLocationError. The hosting activity must pass the dialog's result code to
 * onLocationSettingsResult, which reads the status the settings callback stored, so that call only
 * makes sense after a check has run. stopLocationUpdates unregisters this same instance.
 */
package com.google.android.gms.plugin.location;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.plugin.RequestCodes;

/**
 * Checks the location settings, then hands each high-accuracy fix to the Unity listener. A
 * settings resolution's result arrives through onLocationSettingsResult.
 */
public class LocationManager implements LocationListener {

    private final Activity mActivity;
    private final GoogleApiClient mGoogleApiClient;
    private final UnityLocationListener mUnityLocationListener;
    private final LocationRequest mLocationRequest;
    /**
     * Status of the last settings check, reported when its resolution is declined.
     */
    private Status mSettingsStatus;

    public LocationManager(
            @NonNull Activity activity,
            @NonNull GoogleApiClient googleApiClient,
            UnityLocationListener unityLocationListener,
            long updateInterval,
            long fastestInterval) {
        mActivity = activity;
        mGoogleApiClient = googleApiClient;
        mUnityLocationListener = unityLocationListener;
        // One request object serves both the settings check and the real update registration, so
        // the check tests exactly what will later be requested; the intervals are in milliseconds,
        // for example 1000 and 500 in the tests.
        mLocationRequest = LocationRequest.create()
                .setInterval(updateInterval)
                .setFastestInterval(fastestInterval)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void startLocationUpdates() {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .build();
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, settingsRequest).setResultCallback(
                new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult result) {
                        // Kept so that a declined resolution can later report this same code, for
                        // example 6 (RESOLUTION_REQUIRED) when location is switched off.
                        mSettingsStatus = result.getStatus();
                        int statusCode = mSettingsStatus.getStatusCode();
                        if (statusCode == LocationSettingsStatusCodes.SUCCESS) {
                            requestLocationUpdates();
                        } else if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                // The user's answer comes back through onLocationSettingsResult.
                                mSettingsStatus.startResolutionForResult(
                                        mActivity, RequestCodes.CHECK_LOCATION_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // The dialog could not be started, so Unity gets the
                                // RESOLUTION_REQUIRED code instead of a dialog.
                                mUnityLocationListener.onLocationError(statusCode);
                            }
                        } else {
                            // Any other status cannot be fixed by the user here and is passed to
                            // Unity as its raw code.
                            mUnityLocationListener.onLocationError(statusCode);
                        }
                    }
                });
    }

    public void stopLocationUpdates() {
        // Passes the same instance that requestLocationUpdates registered, which is what the fused
        // API matches on when it removes a listener.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    public void onLocationSettingsResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            requestLocationUpdates();
        } else {
            // Not RESULT_OK, for example RESULT_CANCELED, reports the stored settings status, so
            // it needs the settings callback to have run first.
            mUnityLocationListener.onLocationError(mSettingsStatus.getStatusCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Speed in metres per second is truncated to a long, so 2.9 reaches Unity as 2 and 3.5 as
        // 3; accuracy and altitude pass through unchanged.
        mUnityLocationListener.onLocationChanged(
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getAltitude(),
                (long) location.getSpeed());
    }

    private void requestLocationUpdates() {
        // Shared by both paths to updates: an immediate settings success and a resolution the user
        // accepted.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
}

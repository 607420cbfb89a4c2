package com.google.android.gms.plugin.location;

/**
 * Implemented on the Unity side and passed to initLocation, which hands it to a new
 * LocationManager.
 */
@SuppressWarnings("unused, WeakerAccess")
public interface UnityLocationListener {

    /**
     * Calls when error occurs on location updates
     * @param statusCode status code of error
     */
    void onLocationError(int statusCode);

    /**
     * Calls when location changed.
     * @param latitude location latitude
     * @param longitude location longitude
     * @param accuracy location accuracy in meters
     * @param altitude location altitude in meters
     * @param speed location speed in meters per second
     */
    void onLocationChanged(
            double latitude,
            double longitude,
            float accuracy,
            double altitude,
            long speed);
}

/*
 * Checks how UnityNativePluginActivity passes LocationManager fixes and settings failures to a
 * Recorder, with Robolectric's shadow location manager playing the device. startGame builds a
 * fresh activity for each test. fix() injects one GPS location with longitude 139.5, accuracy 5,
 * altitude 12 and speed 2.9, then idles the main looper so the callback lands before the
 * assertions. Speed appears as 2 in the expected lines because LocationManager truncates it to a
 * long.
 */
package com.google.android.gms.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    private UnityNativePluginActivity activity;
    private ShadowLocationManager device;
    private final Recorder game = new Recorder(false);

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityNativePluginActivity.class).setup().get();
        device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(139.5);
        location.setAccuracy(5f);
        location.setAltitude(12);
        location.setSpeed(2.9f);
        device.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesReachUnityUntilStopped() {
        // 1000 and 500 are the update and fastest intervals in milliseconds.
        activity.initLocation(game, 1000, 500);
        activity.startLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        fix(35.0);
        activity.stopLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        // This fix arrives after the updates were removed and must not reach the listener.
        fix(36.0);
        assertEquals(List.of("onLocationChanged 35.0 139.5 5.0 12.0 2"), game.calls);
    }

    @Test
    public void locationOffOpensTheSettingsAndReportsADeclinedAnswer() {
        // With location off, the settings check needs a resolution, which the activity starts
        // through an IntentSender under CHECK_LOCATION_SETTINGS.
        device.setLocationEnabled(false);
        activity.initLocation(game, 1000, 500);
        activity.startLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RequestCodes.CHECK_LOCATION_SETTINGS, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The declined answer reports the stored settings code, 6.
        activity.onActivityResult(RequestCodes.CHECK_LOCATION_SETTINGS, Activity.RESULT_CANCELED, null);
        // The device is turned back on before the accepted answer, so the updates requested then
        // can deliver the next fix.
        device.setLocationEnabled(true);
        activity.onActivityResult(RequestCodes.CHECK_LOCATION_SETTINGS, Activity.RESULT_OK, null);
        fix(35.0);
        assertEquals(List.of("onLocationError 6", "onLocationChanged 35.0 139.5 5.0 12.0 2"), game.calls);
    }

    @Test
    public void secondInitLocationStopsTheFirstManager() {
        Recorder second = new Recorder(false);
        activity.initLocation(game, 1000, 500);
        activity.startLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        activity.initLocation(second, 1000, 500);
        fix(35.0);
        // Replacing the manager must stop the first one's updates, so the old listener gets
        // nothing.
        assertEquals(List.of(), game.calls);
    }

    @Test
    public void callsBeforeInitLocationOnlyWarn() {
        activity.startLocationUpdates();
        activity.stopLocationUpdates();
        activity.onActivityResult(RequestCodes.CHECK_LOCATION_SETTINGS, Activity.RESULT_OK, null);
        // Exactly two of the three calls log this warning; the settings result forwarded without a
        // manager does not.
        assertEquals(2, ShadowLog.getLogs().stream()
                .filter(item -> "Did not call initLocation method".equals(item.msg)).count());
    }

    @Test
    public void clientNotConnectedReportsAnError() {
        // Created but not started, so the Google API client is not connected and the settings
        // check fails with 17 (API_NOT_CONNECTED).
        activity = Robolectric.buildActivity(UnityNativePluginActivity.class).create().get();
        activity.initLocation(game, 1000, 500);
        activity.startLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onLocationError 17"), game.calls);
    }
}

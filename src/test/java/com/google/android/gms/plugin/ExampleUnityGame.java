package com.google.android.gms.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.ralrivio.smartpass.lib.AlmlLicense;

/**
 * The start: Android under Robolectric hosts the plug-in, and this plays a Unity game's scripts,
 * calling each public entry once, and Android's and the device's part (a link, a push message, the
 * sign-in screen's answer, one location fix, two connection failures). It prints what the game receives.
 * Run it with `mvn -B -q test -Dtest=ExampleUnityGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleUnityGame {

    @Test
    public void play() {
        // Android opens the game from a link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("unitygame://open/stage?id=3"));
        ActivityController<UnityNativePluginActivity> controller =
                Robolectric.buildActivity(UnityNativePluginActivity.class, link).setup();
        UnityNativePluginActivity activity = controller.get();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("Unity receives: " + item.msg);
        }
        System.out.println("getGoogleApiStatusCode: " + activity.getGoogleApiStatusCode());
        // A push message arrives while the game runs.
        controller.newIntent(new Intent().putExtra("message", "A new stage is open"));
        Intent push = shadowOf(activity).getNextStartedService();
        System.out.println("Push handed to " + push.getComponent().getShortClassName() + ": "
                + push.getAction() + " message=" + push.getStringExtra("message"));

        Recorder game = new Recorder(true);
        System.out.println("initAuth: " + activity.initAuth(game));
        activity.signIn();
        // The device's sign-in screen answers with the player's ID token.
        Intent signInScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-of-the-player"));
        activity.signOut();
        activity.revokeAccess();
        shadowOf(Looper.getMainLooper()).idle();

        // The player allows location, and the device gets one fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.initLocation(game, 1000, 500);
        activity.startLocationUpdates();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAccuracy(8f);
        fix.setAltitude(40);
        fix.setSpeed(3.5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        activity.stopLocationUpdates();

        // Play services fails twice with no resolution; the player dismisses the first dialog.
        for (int errorCode : new int[] {2, 9}) {
            activity.onConnectionFailed(new ConnectionResult(errorCode, null));
            System.out.println("getGoogleApiStatusCode: " + activity.getGoogleApiStatusCode() + ", dialog: "
                    + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }

        AlmlLicense license = new AlmlLicense(true, activity, game);
        license.requestLicense("public-key-of-the-game");
        shadowOf(Looper.getMainLooper()).idle();
        license.clearCache();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks UnityNativePluginActivity's Google API connection state, its failure handling, and how
 * incoming intents reach Unity or Firebase Messaging. Messages to Unity are read back from
 * Robolectric's log under the UnityPlayer tag. Resolutions are read from the last IntentSender
 * request, and error dialogs from the latest AlertDialog. The connection tests pin down an order:
 * the client connects only while the activity is started, at most one resolution or error dialog
 * is open at a time, and a new one may open only after the previous one's result or cancellation.
 */
package com.google.android.gms.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityNativePluginActivityTest {

    /**
     * Keeps the log messages in the order they were logged, which the assertions compare as a
     * list.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The Intent is the same each time, so only the request code makes each PendingIntent
     * distinct; without it the tests could not tell the IntentSenders apart.
     */
    private static PendingIntent resolution(Activity activity, int requestCode) {
        return PendingIntent.getActivity(activity, requestCode, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void connectsBetweenStartAndStop() {
        ActivityController<UnityNativePluginActivity> controller =
                Robolectric.buildActivity(UnityNativePluginActivity.class).create();
        UnityNativePluginActivity activity = controller.get();
        // After create alone the client has not connected yet.
        assertEquals(CommonStatusCodes.API_NOT_CONNECTED, activity.getGoogleApiStatusCode());

        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Start plus an idle looper lets the connection complete, so the status becomes SUCCESS.
        assertEquals(CommonStatusCodes.SUCCESS, activity.getGoogleApiStatusCode());
        // A suspension puts the status back to API_NOT_CONNECTED even though the activity is still
        // started.
        activity.onConnectionSuspended(1);
        assertEquals(CommonStatusCodes.API_NOT_CONNECTED, activity.getGoogleApiStatusCode());

        controller.stop();
        Recorder game = new Recorder(false);
        activity.initAuth(game);
        activity.signOut();
        shadowOf(Looper.getMainLooper()).idle();
        // After stop the client is disconnected, so sign-out reports false with 17.
        assertEquals(List.of("onSignOutResult false " + CommonStatusCodes.API_NOT_CONNECTED), game.calls);
    }

    @Test
    public void connectionFailureStartsOneResolutionAtATime() {
        UnityNativePluginActivity activity =
                Robolectric.buildActivity(UnityNativePluginActivity.class).create().get();
        PendingIntent first = resolution(activity, 1);
        activity.onConnectionFailed(new ConnectionResult(CommonStatusCodes.RESOLUTION_REQUIRED, first));
        assertEquals(CommonStatusCodes.RESOLUTION_REQUIRED, activity.getGoogleApiStatusCode());
        // A failure with a resolution opens it under GOOGLE_API_CONNECTION and records the
        // failure's own code, here RESOLUTION_REQUIRED.
        assertEquals(RequestCodes.GOOGLE_API_CONNECTION, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(first.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);

        // While the first resolution shows, a second failure opens nothing.
        activity.onConnectionFailed(new ConnectionResult(CommonStatusCodes.RESOLUTION_REQUIRED, resolution(activity, 2)));
        assertEquals(first.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);

        activity.onActivityResult(RequestCodes.GOOGLE_API_CONNECTION, Activity.RESULT_CANCELED, null);
        // A cancelled resolution leaves the client marked as not connected rather than keeping the
        // failure code.
        assertEquals(CommonStatusCodes.API_NOT_CONNECTED, activity.getGoogleApiStatusCode());

        // Once its result is in, a later failure opens its own resolution, and RESULT_OK reconnects.
        PendingIntent third = resolution(activity, 3);
        activity.onConnectionFailed(new ConnectionResult(CommonStatusCodes.RESOLUTION_REQUIRED, third));
        assertEquals(third.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
        activity.onActivityResult(RequestCodes.GOOGLE_API_CONNECTION, Activity.RESULT_OK, null);
        // Idling lets the reconnect that RESULT_OK triggered complete before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CommonStatusCodes.SUCCESS, activity.getGoogleApiStatusCode());
    }

    @Test
    public void connectionFailureWithoutResolutionShowsErrorDialog() {
        UnityNativePluginActivity activity =
                Robolectric.buildActivity(UnityNativePluginActivity.class).create().get();
        activity.onConnectionFailed(new ConnectionResult(9, null));
        // Without a resolution the failure code itself, 9, becomes the status.
        assertEquals(9, activity.getGoogleApiStatusCode());
        assertEquals("Google Play services error 9", latestDialogMessage());

        // While it shows, a second failure opens nothing; once it is cancelled, or the update
        // screen it leads to has returned, a later failure shows its own.
        activity.onConnectionFailed(new ConnectionResult(10, null));
        assertEquals("Google Play services error 9", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onConnectionFailed(new ConnectionResult(11, null));
        assertEquals("Google Play services error 11", latestDialogMessage());
        // A result under GOOGLE_API_UPDATE also frees the slot, so failure 12 gets its own dialog.
        activity.onActivityResult(RequestCodes.GOOGLE_API_UPDATE, Activity.RESULT_CANCELED, null);
        activity.onConnectionFailed(new ConnectionResult(12, null));
        assertEquals("Google Play services error 12", latestDialogMessage());
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void urlSchemeReachesUnityFromLaunchAndNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("unitygame://open/stage?id=3"));
        ActivityController<UnityNativePluginActivity> controller =
                Robolectric.buildActivity(UnityNativePluginActivity.class, link).setup();
        // A link that arrives while the game runs is forwarded to Unity in the same way as the
        // launch link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("unitygame://shop")));
        // No host: not a URL scheme for Unity, and without extras not a push either.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("unitygame:shop")));

        assertEquals(List.of(
                "UrlSchemeReceiver.OnUrlScheme(unitygame://open/stage?id=3)",
                "UrlSchemeReceiver.OnUrlScheme(unitygame://shop)"), unityMessages());
        // None of the three ACTION_VIEW intents carries extras, so none is handed to a service.
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }

    @Test
    public void pushExtrasAreForwardedToFirebaseMessaging() {
        ActivityController<UnityNativePluginActivity> controller =
                Robolectric.buildActivity(UnityNativePluginActivity.class).setup();
        // Any intent with extras counts as a push message and is handed on with its extras.
        controller.newIntent(new Intent().putExtra("title", "Event").putExtra("body", "Starts now"));

        Intent forward = shadowOf(controller.get()).getNextStartedService();
        assertNotNull(forward);
        assertEquals(MessageForwardingService.class.getName(), forward.getComponent().getClassName());
        // The forward uses the standard C2DM receive action, so the Firebase service treats it as
        // a delivered message.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forward.getAction());
        assertEquals("Event", forward.getStringExtra("title"));
        assertEquals("Starts now", forward.getStringExtra("body"));

        controller.newIntent(new Intent("other"));
        // No extras, so nothing is forwarded, whatever the action.
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }
}

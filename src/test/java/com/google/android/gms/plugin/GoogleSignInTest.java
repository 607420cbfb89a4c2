/*
 * Checks under Robolectric how UnityNativePluginActivity's sign-in calls reach a Recorder, and
 * which ID token initAuth returns afterwards. The sign-in screen is driven through the stubbed
 * GoogleSignInApi: the result Intent carries the token, and a missing token counts as a cancel
 * with code 12501. initAuth returns the kept token, or null when none is kept. Tests idle the main
 * looper after signOut and revokeAccess before reading their results.
 */
package com.google.android.gms.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * JUnit builds a new instance per test, so each test gets a freshly created, started and
     * resumed activity and an empty Recorder.
     */
    private final ActivityController<UnityNativePluginActivity> controller =
            Robolectric.buildActivity(UnityNativePluginActivity.class).setup();
    private final Recorder game = new Recorder(false);

    /** Signs in, with the sign-in screen answering idToken, or cancelling when it is null. */
    private void signIn(String idToken) {
        UnityNativePluginActivity activity = controller.get();
        activity.signIn();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult routes the answer to onActivityResult under the request code the activity
        // used, which must be SIGN_IN.
        assertEquals(RequestCodes.SIGN_IN, screen.requestCode);
        // A null answer makes the stub report a cancel, which reaches Unity as onErrorSignIn
        // 12501.
        Intent answer = idToken == null ? null : new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void signInKeepsTheTokenAcrossRecreation() {
        assertNull(controller.get().initAuth(game));
        signIn("token-1");
        assertEquals(List.of("onSuccessSignIn token-1"), game.calls);

        // The token kept from the sign-in must survive the activity being destroyed and rebuilt.
        controller.recreate();
        assertEquals("token-1", controller.get().initAuth(game));
    }

    @Test
    public void cancelledSignInReportsItsCodeAndLeavesNoToken() {
        controller.get().initAuth(game);
        signIn("token-1");
        // The cancel after a success must also drop token-1, so initAuth returns null below.
        signIn(null);
        assertEquals(List.of("onSuccessSignIn token-1", "onErrorSignIn 12501"), game.calls);
        assertNull(controller.get().initAuth(game));
    }

    @Test
    public void callsBeforeInitAuthOpenNothing() {
        UnityNativePluginActivity activity = controller.get();
        activity.signIn();
        activity.signOut();
        activity.revokeAccess();
        shadowOf(Looper.getMainLooper()).idle();
        // Without initAuth, none of the three calls may open the sign-in screen or call the
        // listener.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.initAuth(game));
        assertEquals(List.of(), game.calls);
    }

    @Test
    public void signOutAndRevokeClearTheTokenOnlyOnSuccess() {
        UnityNativePluginActivity activity = controller.get();
        activity.initAuth(game);
        signIn("token-1");
        activity.signOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.initAuth(game));

        signIn("token-2");
        // With the activity stopped the client is disconnected, so the stub answers 17
        // (API_NOT_CONNECTED) to both calls and token-2 is kept.
        controller.stop();
        activity.signOut();
        activity.revokeAccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-2", activity.initAuth(game));

        // Starting again reconnects, so the next revoke succeeds with 0 and clears the token.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        activity.revokeAccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.initAuth(game));
        assertEquals(List.of("onSuccessSignIn token-1", "onSignOutResult true 0",
                "onSuccessSignIn token-2", "onSignOutResult false 17", "onRevokeResult false 17",
                "onRevokeResult true 0"), game.calls);
    }
}

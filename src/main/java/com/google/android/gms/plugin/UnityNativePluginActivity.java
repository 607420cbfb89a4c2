/*
 * Hosts the Unity player and owns one GoogleApiClient for Google Sign-In and location, built in
 * onCreate from manifest meta-data, connected in onStart and disconnected in onStop. Connection
 * callbacks record a status code that Unity reads through getGoogleApiStatusCode. Failures start
 * at most one resolution flow at a time, guarded by mResolvingError, which is saved across
 * recreation together with the last ID token. Results of launched activities return through
 * onActivityResult and are routed by request code to connection handling, AuthManager or
 * LocationManager. Auth and location calls need initAuth or initLocation first, or they only log a
 * warning.
 */
package com.google.android.gms.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plugin.auth.AuthManager;
import com.google.android.gms.plugin.auth.UnityGoogleAuthListener;
import com.google.android.gms.plugin.location.LocationManager;
import com.google.android.gms.plugin.location.UnityLocationListener;
import com.google.android.gms.plugin.utils.UnityUtils;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

public class UnityNativePluginActivity extends UnityPlayerActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = UnityNativePluginActivity.class.toString();

    /**
     * Keys into the saved-instance Bundle, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private static final String LAST_ID_TOKEN = "last_id_token";

    private GoogleApiClient mGoogleApiClient;
    private AuthManager mAuthManager;
    private LocationManager mLocationManager;
    /**
     * True while a resolution activity or error dialog is showing, so onConnectionFailed starts no
     * second one; cleared when onActivityResult sees GOOGLE_API_CONNECTION or GOOGLE_API_UPDATE,
     * or when the dialog is cancelled.
     */
    private boolean mResolvingError;
    /**
     * SUCCESS after onConnected, the ConnectionResult error code after a failure, and
     * API_NOT_CONNECTED at creation, on suspension or when a resolution is declined.
     */
    private int mGoogleApiStatusCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Quit any existing Unity player before the activity creates a new one
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        // Null when the meta-data key is missing; the value becomes the server client id for the
        // ID token request.
        String oauth2Client = UnityUtils.getMetadataValue(this, MetaDataConsts.OAUTH2CLIENT);
        initGoogleApiClient(oauth2Client);
        // Must follow initGoogleApiClient, because AuthManager keeps the client reference it is
        // given here and would otherwise hold null.
        mAuthManager = new AuthManager(this, mGoogleApiClient);

        // A fresh start has no pending resolution and no token; a recreated activity restores both
        // so a showing resolution is not relaunched and initAuth can return the earlier token.
        if (savedInstanceState == null) {
            mResolvingError = false;
            mAuthManager.setIdToken(null);
        } else {
            mResolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
            mAuthManager.setIdToken(savedInstanceState.getString(LAST_ID_TOKEN));
        }

        mGoogleApiStatusCode = CommonStatusCodes.API_NOT_CONNECTED;
        // The launching intent can itself be a deep link, so it is checked here as well as in
        // onNewIntent.
        handleUrlScheme(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both resolution request codes clear mResolvingError, so a later connection failure may
        // try again.
        if (requestCode == RequestCodes.GOOGLE_API_CONNECTION) {
            mResolvingError = false;
            handleConnectionResolution(resultCode);
        } else if (requestCode == RequestCodes.GOOGLE_API_UPDATE) {
            mResolvingError = false;
        } else if (requestCode == RequestCodes.SIGN_IN) {
            mAuthManager.onSignInResult(data);
        } else if (requestCode == RequestCodes.CHECK_LOCATION_SETTINGS && mLocationManager != null) {
            mLocationManager.onLocationSettingsResult(resultCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that recreating the activity while a resolution dialog is up does not start
        // another one.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        outState.putString(LAST_ID_TOKEN, mAuthManager.getIdToken());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            boolean isUrlScheme = handleUrlScheme(intent);
            // Only intents that are not URL-scheme links are checked for extras to forward.
            if (!isUrlScheme) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // forward message extras to Firebase Messaging
                    Intent forward = new Intent(this, MessageForwardingService.class);
                    // Sends the incoming intent's extras to the messaging service under the
                    // receive action.
                    forward.setAction("com.google.android.c2dm.intent.RECEIVE");
                    forward.putExtras(intent);
                    startService(forward);
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mGoogleApiStatusCode = CommonStatusCodes.SUCCESS;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The code is recorded even while a resolution is already pending; only the resolution
        // launch is suppressed.
        mGoogleApiStatusCode = connectionResult.getErrorCode();
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    // The flag is set before launching so a failure reported meanwhile does not
                    // start a second resolution.
                    connectionResult.startResolutionForResult(this, RequestCodes.GOOGLE_API_CONNECTION);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the connection is simply attempted
                    // again.
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution available, the Play services error dialog is shown; its
                // result returns with GOOGLE_API_UPDATE, and cancelling it resets the flag
                // directly.
                mResolvingError = true;
                GoogleApiAvailability
                        .getInstance()
                        .showErrorDialogFragment(this, connectionResult.getErrorCode(), RequestCodes.GOOGLE_API_UPDATE,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mResolvingError = false;
                                    }
                                });
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiStatusCode = CommonStatusCodes.API_NOT_CONNECTED;
    }

    /**
     * Requests an ID token for the given client id plus the email, and adds the Sign-In and
     * location APIs to one client with this activity as the callback target.
     */
    private void initGoogleApiClient(String oAuth2Client) {
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestIdToken(oAuth2Client);
        gsoBuilder.requestEmail();

        GoogleApiClient.Builder gacBuilder = new GoogleApiClient.Builder(this);
        gacBuilder.addConnectionCallbacks(this);
        gacBuilder.addOnConnectionFailedListener(this);
        gacBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build());
        gacBuilder.addApi(LocationServices.API);

        mGoogleApiClient = gacBuilder.build();
    }

    /**
     * Returns true for an ACTION_VIEW intent whose URI has a non-empty scheme and host, e.g. a
     * link with a scheme and a host, and sends the whole URI string to the game object and method
     * named in meta-data; it still returns true when sendMessage skips the call because that
     * meta-data is missing.
     */
    private boolean handleUrlScheme(Intent intent) {
        boolean result = false;
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null
                && !TextUtils.isEmpty(data.getScheme())
                && !TextUtils.isEmpty(data.getHost())) {

            UnityUtils.sendMessage(
                    this,
                    MetaDataConsts.URL_SCHEME_GAMEOBJECT_NAME,
                    MetaDataConsts.URL_SCHEME_METHOD_NAME,
                    data.toString());

            result = true;
        }
        return result;
    }

    /**
     * On RESULT_OK it reconnects only if the client is neither connecting nor connected, so no
     * second connect is started; any other result marks the API as not connected.
     */
    private void handleConnectionResolution(int resultCode) {
        if (resultCode == RESULT_OK) {
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else {
            mGoogleApiStatusCode = CommonStatusCodes.API_NOT_CONNECTED;
        }
    }

    /**
     * Returns current status code
     */
    public int getGoogleApiStatusCode() {
        return mGoogleApiStatusCode;
    }

    /**
     * Link listener with AuthManager and gets starting id token
     */
    public String initAuth(UnityGoogleAuthListener unityAuthListener) {
        // The returned token is the one restored from saved state, the last successful sign-in's,
        // or null.
        mAuthManager.init(unityAuthListener);
        return mAuthManager.getIdToken();
    }

    /**
     * Starts user sign in process
     */
    public void signIn() {
        // Sign-in, sign-out and revoke all require initAuth first so results have a listener to
        // reach.
        if (!mAuthManager.isInitialized()) {
            Log.w(TAG, "Did not call initAuth method");
            return;
        }

        mAuthManager.signIn();
    }

    /**
     * Starts user sign out process
     */
    public void signOut() {
        if (!mAuthManager.isInitialized()) {
            Log.w(TAG, "Did not call initAuth method");
            return;
        }

        mAuthManager.signOut();
    }

    /**
     * Revoke user access
     */
    public void revokeAccess() {
        if (!mAuthManager.isInitialized()) {
            Log.w(TAG, "Did not call initAuth method");
            return;
        }

        mAuthManager.revokeAccess();
    }

    /**
     * Link listener with LocationManager and init managers settings
     * if there are some old locationManager it would be stopped
     */

    public void initLocation(
            UnityLocationListener unityLocationListener,
            long updateInterval,
            long fastestInterval) {
        // The previous manager's updates are stopped only while the client is connected; otherwise
        // it is replaced without a stop call.
        if (mLocationManager != null && mGoogleApiClient.isConnected()) {
            mLocationManager.stopLocationUpdates();
        }

        // The new manager shares this activity's client and receives settings results through
        // onActivityResult.
        mLocationManager = new LocationManager(
                this,
                mGoogleApiClient,
                unityLocationListener,
                updateInterval,
                fastestInterval);
    }

    /**
     * Tries to start location updates
     */
    public void startLocationUpdates() {
        // Start and stop both require initLocation first and otherwise only log a warning.
        if (mLocationManager == null) {
            Log.w(TAG, "Did not call initLocation method");
            return;
        }

        mLocationManager.startLocationUpdates();
    }

    /**
     * Stops previously started location updates
     */
    public void stopLocationUpdates() {
        if (mLocationManager == null) {
            Log.w(TAG, "Did not call initLocation method");
            return;
        }

        mLocationManager.stopLocationUpdates();
    }
}

/*
 * Runs Google Sign-In operations on the activity's shared GoogleApiClient and keeps the last ID
 * token. signIn launches the sign-in activity with the SIGN_IN request code; the host activity
 * passes the returned intent to onSignInResult, which stores the token and notifies the listener.
 * signOut and revokeAccess complete asynchronously and clear the token only on success. init
 * attaches the listener; results arriving before it are not reported to anyone.
 */
package com.google.android.gms.plugin.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plugin.RequestCodes;

public class AuthManager {

    /**
     * Null until a successful sign-in or a restore through setIdToken; signIn clears it at the
     * start.
     */
    private String mIdToken;
    /**
     * Set once by init and never reset; the activity checks it before forwarding sign-in, sign-out
     * and revoke calls.
     */
    private boolean mIsInitialized;

    private final Activity mActivity;
    private final GoogleApiClient mGoogleApiClient;
    private UnityGoogleAuthListener mAuthListener;

    public AuthManager(@NonNull Activity activity, @NonNull GoogleApiClient googleApiClient) {
        mActivity = activity;
        mGoogleApiClient = googleApiClient;
    }

    public void init(UnityGoogleAuthListener unityAuthListener) {
        mAuthListener = unityAuthListener;
        mIsInitialized = true;
    }

    public void signIn() {
        // Cleared before launching so a cancelled or failed sign-in leaves no earlier token
        // behind.
        mIdToken = null;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RequestCodes.SIGN_IN);
    }

    public void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        boolean isSuccess = status.isSuccess();
                        // A failed sign-out keeps the token; the listener still gets the outcome
                        // and status code.
                        if (isSuccess) {
                            mIdToken = null;
                        }

                        if (mAuthListener != null) {
                            mAuthListener.onSignOutResult(isSuccess, status.getStatusCode());
                        }
                    }
                });
    }

    public void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        boolean isSuccess = status.isSuccess();
                        // As with sign-out, the token is dropped only when revocation succeeds.
                        if (isSuccess) {
                            mIdToken = null;
                        }

                        if (mAuthListener != null) {
                            mAuthListener.onRevokeResult(isSuccess, status.getStatusCode());
                        }
                    }
                });
    }

    public void onSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (!result.isSuccess()) {
            // The status code is turned into a String because onErrorSignIn takes a String.
            String statusCode = String.valueOf(result.getStatus().getStatusCode());
            if (mAuthListener != null) {
                mAuthListener.onErrorSignIn(statusCode);
            }
        } else {
            GoogleSignInAccount account = result.getSignInAccount();
            // The stored token is the one returned by getIdToken and saved by the activity across
            // recreation.
            mIdToken = account.getIdToken();
            if (mAuthListener != null) {
                mAuthListener.onSuccessSignIn(mIdToken);
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Used by the activity to restore a saved token or to clear it on a fresh start.
     */
    public void setIdToken(String token) {
        mIdToken = token;
    }

    public String getIdToken() {
        return mIdToken;
    }
}

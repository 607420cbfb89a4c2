package com.google.android.gms.plugin.auth;

/**
 * Implemented on the Unity side; AuthManager calls it with sign-in results and sign-out or revoke
 * outcomes. onErrorSignIn receives the status code as a string.
 */
@SuppressWarnings("unused, WeakerAccess")
public interface UnityGoogleAuthListener {

    /**
     * Calls when user made successful sign in.
     * @param idToken id token of signed in user
     */
    void onSuccessSignIn(String idToken);

    /**
     * Calls when error occurs on sign in.
     * @param statusCode status code of error
     */
    void onErrorSignIn(String statusCode);

    /**
     * Calls after try to sign out.
     * @param isSuccess is sign out successful?
     * @param statusCode status code of sign out result
     */
    void onSignOutResult(boolean isSuccess, int statusCode);

    /**
     * Calls after try to revoke user access.
     * @param isSuccess is revoke successful?
     * @param statusCode status code of revoking result
     */
    void onRevokeResult(boolean isSuccess, int statusCode);
}

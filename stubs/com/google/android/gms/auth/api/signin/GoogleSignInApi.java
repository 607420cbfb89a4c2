// Stand-in for Google Play services' sign-in, which no machine here has. The sign-in screen is not
// rebuilt: its answer is an Intent whose String extra "idToken" (EXTRA_ID_TOKEN) holds the
// signed-in account's ID token; an answer without one, or none at all, is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String EXTRA_ID_TOKEN = "idToken";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return connectedResult(client);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return connectedResult(client);
    }

    private static PendingResult<Status> connectedResult(GoogleApiClient client) {
        return new PendingResult<>(new Status(client.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)
                ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED));
    }
}

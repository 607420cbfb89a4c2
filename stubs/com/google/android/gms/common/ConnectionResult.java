// Stand-in for Google Play services, which no machine here has: why a connection failed, with the
// resolution that fixes it when there is one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.google.android.gms.common.api.Status;

public class ConnectionResult {

    private final Status mStatus;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        mStatus = new Status(statusCode, pendingIntent);
    }

    public int getErrorCode() {
        return mStatus.getStatusCode();
    }

    public boolean hasResolution() {
        return mStatus.hasResolution();
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        mStatus.startResolutionForResult(activity, requestCode);
    }
}

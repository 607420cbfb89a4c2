/*
 * Distinct request codes that the activity's onActivityResult matches to route each returned
 * result.
 */
package com.google.android.gms.plugin;

public final class RequestCodes {

    public static final int SIGN_IN = 21387;
    public static final int GOOGLE_API_CONNECTION = 12038;
    public static final int GOOGLE_API_UPDATE = 22374;
    public static final int CHECK_LOCATION_SETTINGS = 7110;
}

// Stand-in for Google Play services' location, which no machine here has: the settings check's
// codes are the common ones.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
}

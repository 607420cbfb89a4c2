// Stand-in for Google Play services, which no machine here has: names an API that a client adds,
// with options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}

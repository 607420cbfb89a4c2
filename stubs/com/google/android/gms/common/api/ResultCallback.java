// Stand-in for Google Play services, which no machine here has.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}

// Stand-in for the au Market licence library, whose licence service no machine here has. As a
// licence server's stand-in it always refuses: authorizeLicense answers later on the main looper,
// never inside the call, with RESULT_UNAVAILABLE (-2, "au Market temporarily unavailable") and no
// licence. No key, licence or setting changes that.
package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ALMLClient {

    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int resultCode, String license, String createTime, Map<String, Object> req);
    }

    private static final int RESULT_UNAVAILABLE = -2;

    /** Binding succeeds (0): there is nothing to bind to. */
    public int bind(Context context) {
        return 0;
    }

    public void unbind() {
    }

    /** The stand-in holds no licence, so there is no cache to clear. */
    public void clearCache(Context context) {
    }

    public void authorizeLicense(String packageName, final IALMLClientCallback callback, int cacheSec, String seed) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAuthorizeLicenseResult(RESULT_UNAVAILABLE, null, null, null));
    }
}

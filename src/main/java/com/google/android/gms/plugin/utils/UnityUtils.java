/*
 * Reads string values from the app's manifest meta-data and uses them to call a Unity game object
 * method through UnityPlayer.UnitySendMessage. sendMessage resolves both names by meta-data key
 * and sends only when both are present.
 */
package com.google.android.gms.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class UnityUtils {

    private static final String TAG = UnityUtils.class.toString();

    public static void sendMessage(Context context, String gameObjectKey,
                                   String methodKey, String message) {
        String gameObject = getMetadataValue(context, gameObjectKey);
        String method = getMetadataValue(context, methodKey);
        if (gameObject != null && method != null) {
            UnityPlayer.UnitySendMessage(gameObject, method, message);
        }
    }

    /**
     * Returns null when the package lookup fails, when there is no meta-data bundle, or when the
     * key is missing, logging a warning only in the last case.
     */
    public static String getMetadataValue(Context context, String key) {
        String result = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;

            if (bundle != null) {
                result = bundle.getString(key);
                if (result == null) {
                    Log.w(TAG, "meta-data (" + key + ") is not defined");
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }
}

/*
 * Callbacks through which AlmlLicense reports cache clearing, bind failures and authorization
 * results, on the UI thread.
 */
package jp.co.ralrivio.smartpass.lib;

public interface UnityAlmlListener{

    void onClearCacheSuccess();

    void onBindError(int code, String message);
    
    void onAuthorizationError(boolean isHandle, final int apassStatus,
            String message);
    
    void onAuthorizationSuccess(String message);

}

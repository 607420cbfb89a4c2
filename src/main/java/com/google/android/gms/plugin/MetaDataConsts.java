package com.google.android.gms.plugin;

/**
 * Keys looked up in the app's manifest meta-data, not values themselves.
 */
class MetaDataConsts {

    // Before calling a Unity method on URL Scheme receiving scenario,
    // an Unity Game Object name and method name should be registered on meta-data in Manifest file
    static final String URL_SCHEME_GAMEOBJECT_NAME = "usg";
    static final String URL_SCHEME_METHOD_NAME = "usm";

    /**
     * Meta-data key whose value is passed to requestIdToken as the OAuth2 client.
     */
    static final String OAUTH2CLIENT = "oa2";
}

/*
 * Maps an Android NetworkInfo to one of three coarse network kinds, each with a lowercase string
 * label.
 */
package com.prilano.marketing.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {

    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    String _jsName;

    private NetworkType(String jsName) {
        _jsName = jsName;
    }

    /**
     * Returns the lowercase label rather than the constant name, so concatenating WIFI yields
     * "wifi".
     */
    @Override
    public String toString() {
        return _jsName;
    }

    public static NetworkType getNetworkType(NetworkInfo activeNetwork) {
        if (activeNetwork == null) {
            return UNKNOWN;
        }

        // WiMAX counts as WIFI and each mobile subtype as MOBILE. Any other type, like a null
        // network above, gives UNKNOWN.
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return MOBILE;
            default:
                return UNKNOWN;
        }
    }
}

/*
 * All three methods read the active network from ConnectivityManager through getNetworkInfo. A
 * missing service and the lack of an active network are both treated alike: not online, not fast,
 * and "network: none".
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state for the loaders: online at all, on a fast connection, and a line for the monitor log.
 */
public class ConnectivityUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** Wifi, ethernet and mobile networks of 3G and newer count as fast. */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected type other than mobile counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only the mobile subtypes listed below count as slow; every other subtype, unknown ones
        // included, counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    public static String getNetworkInfoString(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return "network: none";
        }
        // For example, "network: MOBILE/LTE, connected", or "network: WIFI, not connected" when
        // the subtype name is null or empty.
        return "network: " + info.getTypeName()
                + (info.getSubtypeName() == null || info.getSubtypeName().isEmpty() ? "" : "/" + info.getSubtypeName())
                + (info.isConnected() ? ", connected" : ", not connected");
    }
}

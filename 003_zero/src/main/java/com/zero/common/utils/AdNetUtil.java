/*
 * Maps the active connection, found through ConnectivityManager with the context CoreUtil holds,
 * to the small code that tracking events carry.
 */
package com.zero.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

/**
 * The connection type reported in tracking events.
 */
public class AdNetUtil {

    /**
     * 0 no connection, 1 wifi, 2 mobile, 3 any other connected type.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both end in 0, as does a network that
        // exists but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}

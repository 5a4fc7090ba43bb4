// Small working replacement of an outside library: the device's connectivity state from ConnectivityManager.
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public final class NetUtil {

    private NetUtil() {
    }

    /**
     * True when the active network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

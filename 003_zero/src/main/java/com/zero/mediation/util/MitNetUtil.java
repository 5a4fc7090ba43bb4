package com.zero.mediation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;

/**
 * Network state for the load checks and the "conn" field of the ad request.
 */
public class MitNetUtil {

    public static boolean isNetWorkAvailable() {
        return NetUtil.checkNetworkState();
    }

    /**
     * 0 no connection, 1 wifi, 2 mobile, 3 any other connected type.
     */
    @SuppressWarnings("deprecation")
    public static int getNetType() {
        ConnectivityManager manager = (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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

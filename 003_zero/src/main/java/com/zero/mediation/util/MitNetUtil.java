package com.zero.mediation.util;

import com.transsion.core.utils.NetUtil;
import com.zero.common.utils.AdNetUtil;

/**
 * Network state for the load checks and the "conn" field of the ad request.
 */
public class MitNetUtil {

    public static boolean isNetWorkAvailable() {
        return NetUtil.checkNetworkState();
    }

    /**
     * 0 no connection, 1 wifi, 2 mobile, 3 any other connected type (as the tracking events report it).
     */
    public static int getNetType() {
        return AdNetUtil.getNetworkType();
    }
}

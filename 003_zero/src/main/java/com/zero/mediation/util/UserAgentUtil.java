package com.zero.mediation.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * User-Agent header of the ad and media config requests.
 */
public class UserAgentUtil {

    /**
     * The system's http.agent, or the plain form the system builds when that property is unset.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }
}

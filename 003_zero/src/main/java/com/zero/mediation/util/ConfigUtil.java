/*
 * Reads ad switches from shared preferences through SpUtil: a global ad flag, per-source values
 * keyed by source name, and a silence window measured from a stored timestamp.
 */
package com.zero.mediation.util;

import android.text.TextUtils;

import com.zero.common.utils.SpUtil;
import com.zero.mediation.config.TAdManager;

public class ConfigUtil {

    public static boolean checkEnabled;


    public static Boolean isAdEnabled() {
        int enabled = SpUtil.getInstance().getInt("ad_flag", 1);
        return enabled == 1;
    }


    /**
     * 读取广告源的配置值，广告源为空时返回4
     */
    public static int getSourceCount(String adSource) {
        if (TextUtils.isEmpty(adSource)) {
            return 4;
        }
        return SpUtil.getInstance().getInt(adSource, 1);
    }


    /**
     * 未开启检测或广告源为空时返回4，配置值为0时返回1，否则返回0
     */
    public static int getSourceStatus(String adSource) {
        if (!checkEnabled || TextUtils.isEmpty(adSource)) {
            return 4;
        }
        // An unset source key reads as 1 and so yields 0; only an explicit 0 stored under the key
        // yields 1.
        if (getSourceCount(adSource) == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public static boolean isSilenced() {
        long silenceMillis = SpUtil.getInstance().getLong("silence_millis", 0L);
        // Whole elapsed days, in either direction: a stored time 36 hours ago gives 1, so with
        // getSilenceDays() of 2 the result is silenced.
        if (Math.abs(System.currentTimeMillis() - silenceMillis) / (24 * 60 * 60 * 1000) >= TAdManager.getSilenceDays()) {
            return false;
        }
        return true;
    }

}

/*
 * Reads ad switches from SpUtil preferences: a global on/off flag, a stored status per ad source,
 * and a silence window. The silence window counts the whole days since a stored timestamp and
 * compares them with the day count from TAdManager.
 */
package com.zero.mediation.util;

import android.text.TextUtils;

import com.zero.common.utils.SpUtil;
import com.zero.mediation.config.TAdManager;

public class AdSwitchUtil {

    public static boolean adSwitchOn = false;

    /**
     * 总开关
     * @return true if "ad_flag" is 1 (default 1)
     */
    public static Boolean getAdFlag(){
        return SpUtil.getInstance().getInt("ad_flag", 1) == 1;
    }

    /**
     * 获取
     * @param sourceName
     * @return stored status of the source, 4 if the name is empty
     */
    public static int getSourceStatus(String sourceName){

        if (TextUtils.isEmpty(sourceName)) return 4;

        return SpUtil.getInstance().getInt(sourceName, 1);
    }

    public static int getSourceCheckResult(String sourceName){
        // Returns the sentinel 4, the same one getSourceStatus uses for an empty name, whenever
        // adSwitchOn is false or the name is empty.
        if (adSwitchOn && !TextUtils.isEmpty(sourceName)) {
            int status = getSourceStatus(sourceName);

            // A stored status of 0 gives 1, and any other value gives 0; with nothing stored the
            // default 1 makes the result 0.
            return status == 0 ? 1 : 0;
        } else {
            return 4;
        }
    }

    public static boolean isSilenced(){
        long saveTime = SpUtil.getInstance().getLong("silence_millis",0);
        // Integer division floors to whole days, and abs makes a timestamp in the future count the
        // same as one in the past; for example 36 hours gives 1 day.
        long during = Math.abs(System.currentTimeMillis() - saveTime) / (1000 * 60 * 60 * 24);
        return during < TAdManager.getSilenceDays();
    }
}

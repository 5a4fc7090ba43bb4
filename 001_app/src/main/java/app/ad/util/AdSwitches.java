/*
 * Reads ad switches and a silence window from shared preferences through SpUtil; per-slot status
 * also depends on the static enabled flag.
 */
package app.ad.util;

import android.text.TextUtils;

import com.zero.common.utils.SpUtil;
import com.zero.mediation.config.TAdManager;

public class AdSwitches {
    public static boolean enabled;

    /**
     * get ad switch value
     */
    public static Boolean getAdFlag() {
        // The int is widened to long for the comparison; the result is true when the stored value
        // is 1 or absent.
        return SpUtil.getInstance().getInt("ad_flag", 1) == 1L;
    }

    /**
     * 获取广告开关状态
     * 0:关->1
     * 1:开->0
     * 4:选配全关
     */
    public static int getSwitchValue(String slot) {
        if (TextUtils.isEmpty(slot)) {
            return 4;
        }
        return SpUtil.getInstance().getInt(slot, 1);
    }

    public static int getSwitchStatus(String slot) {
        if (!enabled || TextUtils.isEmpty(slot)) {
            return 4;
        }
        // Stored 0 gives 1, and stored 1 or any other value gives 0; 4 comes back whenever enabled
        // is false or slot is empty.
        return getSwitchValue(slot) == 0 ? 1 : 0;
    }

    public static boolean isSilenced() {
        long startTime = SpUtil.getInstance().getLong("silence_millis", 0l);
        // Integer division counts whole days, so 1.5 days gives 1; abs counts future timestamps by
        // their distance, and with nothing stored the count runs from time 0.
        return Math.abs(System.currentTimeMillis() - startTime) / 86400000 < TAdManager.getSilenceDays();
    }
}

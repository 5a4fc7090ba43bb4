/*
 * Derives operator codes from the SIM's IMSI, logging each raw and derived value, and reports a
 * fixed SDK version string.
 */
package com.zero.mediation.util;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.zero.common.utils.AdLogUtil;

public class DeviceUtil {

    /**
     * 获取移动国家代码
     */
    public static String getMCC() {
        //获取SIM卡的IMSI码
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is " + imsi);
        if (TextUtils.isEmpty(imsi) || imsi.length() < 3) {
            return "";
        }

        String mcc = imsi.substring(0, 3);
        AdLogUtil.Log().d("DeviceUtil", "mcc is " + mcc);
        return mcc;
    }

    /**
     * 获取移动网络代码
     */
    public static String getMNC() {
        //获取SIM卡的IMSI码
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is " + imsi);
        // Needs five characters because the MNC is taken as exactly IMSI positions 3 and 4; a
        // shorter IMSI returns an empty string.
        if (TextUtils.isEmpty(imsi) || imsi.length() < 5) {
            return "";
        }

        // The two digits after the MCC.
        String mnc = imsi.substring(3, 5);
        AdLogUtil.Log().d("DeviceUtil", "mnc is " + mnc);
        return mnc;
    }

    /**
     * The operator part of the IMSI: MCC and MNC.
     */
    public static String getCarrier() {
        // Each half falls back to empty on its own, so an IMSI of 3 or 4 characters gives the MCC
        // alone; an IMSI starting 31026 gives 31026.
        return getMCC() + getMNC();
    }

    /**
     * 获取SDK version name
     */
    public static String getSdkVersion() {
        return "2.3.0.0";
    }
}

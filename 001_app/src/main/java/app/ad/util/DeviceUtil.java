/*
 * Derives carrier codes from the SIM's IMSI through DeviceInfo. Each getter fetches and logs the
 * IMSI itself and returns an empty string when the IMSI is missing or too short.
 */
package app.ad.util;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.zero.common.utils.AdLogUtil;

public class DeviceUtil {
    public static String getCarrier() {
        // The operator part of the IMSI: MCC followed by MNC.
        return getMCC() + getMNC();
    }

    public static String getMCC() {
        String mcc = "";
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is " + imsi);
        // Needs at least 3 characters, the length of the MCC prefix.
        if (TextUtils.isEmpty(imsi) || imsi.length() < 3) {
            return mcc;
        }
        mcc = imsi.substring(0, 3);
        AdLogUtil.Log().d("DeviceUtil", "mcc is " + mcc);
        return mcc;
    }

    public static String getMNC() {
        String mnc = "";
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is " + imsi);
        // Needs at least 5 characters so that substring(3, 5) stays in range.
        if (TextUtils.isEmpty(imsi) || imsi.length() < 5) {
            return mnc;
        }
        // The two digits after the three-digit MCC. For example, "310260123456789" gives "26".
        mnc = imsi.substring(3, 5);
        AdLogUtil.Log().d("DeviceUtil", "mnc is " + mnc);
        return mnc;
    }

    public static String getSdkVersion() {
        // A fixed string returned as written, not read from the build.
        return "1.6.0.8";
    }
}

/*
 * Derives carrier codes from the device IMSI: the first three characters form the MCC and the next
 * two form the MNC. getCarrier joins the two parts, and a missing or too short IMSI gives an empty
 * string for that part.
 */
package com.zero.mediation.util;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.zero.common.utils.AdLogUtil;

public class CarrierUtil {

    public static String getMCC() {
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is "+imsi);

        if(TextUtils.isEmpty(imsi) || imsi.length() < 3) return "";
        else{
            String mcc = imsi.substring(0, 3);
            AdLogUtil.Log().d("DeviceUtil", "mcc is "+mcc);
            return mcc;
        }
    }

    public static String getMNC() {
        String imsi = DeviceInfo.getIMSI();
        AdLogUtil.Log().d("DeviceUtil", "imsi is "+imsi);

        // substring(3, 5) reads indices 3 and 4, so at least five characters are needed; a
        // four-character IMSI still yields an MCC, but then getCarrier returns only three
        // characters.
        if(TextUtils.isEmpty(imsi) || imsi.length() < 5) return "";
        else{
            String mnc = imsi.substring(3, 5);
            AdLogUtil.Log().d("DeviceUtil", "mnc is "+mnc);
            return mnc;
        }
    }

    public static String getCarrier() {
        return getMCC() + getMNC();
    }

    public static String getSdkVersion(){
        return "4.3.0.28";
    }
}

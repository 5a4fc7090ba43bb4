// Small working replacement of an outside library: device ids read from Android APIs, "" where the device gives none.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The advertising id comes from Google Play services, which is not part of the Android APIs;
     * without it the device gives none.
     */
    public static String getGAId() {
        return "";
    }

    /**
     * Subscriber id of the SIM; needs READ_PHONE_STATE and is withheld from apps on newer Android.
     */
    public static String getIMSI() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Device id of the phone; needs READ_PHONE_STATE and is withheld from apps on newer Android.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidID() {
        try {
            return orEmpty(Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}

/*
 * Keeps the process-wide server mode and maps it to the ad server and media config endpoints.
 * setAppModle stores the mode and passes a normalised copy to the mediation manager. The two URL
 * getters read the mode on every call, so a change affects only requests built afterwards.
 */
package com.zero.mediation.config;

import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.util.MediationManager;

public class ServerManager {
    private static String TAG = ServerManager.class.getSimpleName();
    public static final int APP_RELEASE = 0;
    public static final int TEST = 1;
    public static final int PRE_RELEASE = 2;
    private static int appModle = APP_RELEASE;

    public static int getAppModle() {
        return appModle;
    }

    /**
     * Any value other than TEST or PRE_RELEASE is stored as given, but the mediation manager is
     * told APP_RELEASE. The URL getters fall back to the release endpoints in the same way.
     */
    public static void setAppModle(int appModle) {
        ServerManager.appModle = appModle;
        if (TEST == appModle) {
            MediationManager.getInstance().setServerMode(TEST);
        } else if (PRE_RELEASE == appModle) {
            MediationManager.getInstance().setServerMode(PRE_RELEASE);
        } else {
            MediationManager.getInstance().setServerMode(APP_RELEASE);
        }
        AdLogUtil.Log().d(TAG, "app mode is " + ServerManager.appModle);
    }

    public static String getServerUrl() {
        switch (getAppModle()) {
            case APP_RELEASE:
                return "https://ssp-api.adserver.example";
            case TEST:
                return "http://test.testhost.example:90";
            case PRE_RELEASE:
                return "https://pre-ssp-api.adserver.example";
            default:
                return "https://ssp-api.adserver.example";
        }
    }

    public static String getMediaConfigUrl() {
        switch (getAppModle()) {
            case APP_RELEASE:
                return "https://ds.adserver.example/common/conf/v1/ssp/ad";
            case TEST:
                return "https://ds-test.configtest.example/common/conf/v1/ssp/ad";
            case PRE_RELEASE:
                return "http://pre-ds.adserver.example/common/conf/v1/ssp/ad";
            default:
                return "https://ds.adserver.example/common/conf/v1/ssp/ad";
        }
    }
}

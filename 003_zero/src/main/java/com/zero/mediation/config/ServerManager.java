/*
 * Holds the process-wide server mode and maps it to base URLs. setAppModle() stores the mode and
 * passes a matching test-mode number (1 for test, 2 for pre-release, 0 otherwise) to
 * PlfmExistsUtil. getServerUrl() and getMediaConfigUrl() switch on the stored mode, and any value
 * outside the three constants falls back to the release URL. The mode is APP_RELEASE until it is
 * set.
 */
package com.zero.mediation.config;

import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.util.PlfmExistsUtil;

public class ServerManager {
    public static String TAG = "ServerManager";

    public final static int APP_RELEASE = 0;
    public final static int TEST = 1;
    public final static int PRE_RELEASE = 2;

    /**
     * TAdManager.init(AdConfig) sets this, choosing only TEST or APP_RELEASE, so PRE_RELEASE is
     * reached only through a direct setAppModle(2) call.
     */
    public static int appMode = APP_RELEASE;

    public static int getAppModle() {
        return appMode;
    }

    public static void setAppModle(int mode) {
        appMode = mode;
        if (TEST == appMode) {
            PlfmExistsUtil.getInstance().setTestMode(1);
        } else if (PRE_RELEASE == appMode) {
            PlfmExistsUtil.getInstance().setTestMode(2);
        } else {
            PlfmExistsUtil.getInstance().setTestMode(0);
        }
        AdLogUtil.Log().d(TAG, "app mode is "+appMode);
    }


    public static String getServerUrl() {
        switch (getAppModle()) {
        case APP_RELEASE:
            return "https://ssp-api.adhost.example";
        case TEST:
            return "http://test-ssp-api.adhost.example";
        case PRE_RELEASE:
            return "https://pre-ssp-api.adhost.example";

        default:
            break;
        }
            return "https://ssp-api.adhost.example";
    }

    public static String getMediaConfigUrl(){
        switch (getAppModle()) {
            case APP_RELEASE:
                return "https://ds.adhost.example/common/conf/v1/ssp/ad";
            case TEST:
                return "http://test-ssp-api.adhost.example/common/conf/v1/ssp/ad";
            case PRE_RELEASE:
                return "http://pre-ds.adhost.example/common/conf/v1/ssp/ad";

            default:
                break;
        }
        return "https://ds.adhost.example/common/conf/v1/ssp/ad";
    }
}

package com.zero.common.bean;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The settings an ad-network library gets in IBaseAdSummary.init().
 */
public class AdSourceConfig {

    /**
     * A handler the ad-network libraries may run their work on; shared by all of them.
     */
    public static Handler handler;
    public static boolean isUseMediaView;

    public boolean isDebug;
    public boolean testDevice;
    public boolean isLite;
    public boolean isInitAlliance;
    public int appId;
    public String token;

    public AdSourceConfig() {
    }

    /**
     * Makes the shared handler, on a thread of its own, when there is none yet.
     */
    public void createHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ad-source");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}

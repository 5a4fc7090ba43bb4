package com.zero.common.utils;

/**
 * SDK-wide switches.
 */
public class AdUtil {

    /**
     * Whether tracking to the analytics service is on (set by TAdManager.enableTrack and init).
     */
    public static volatile boolean enableAlthena;
}

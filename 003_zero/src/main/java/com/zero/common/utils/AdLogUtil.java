package com.zero.common.utils;

import android.util.Log;

/**
 * The SDK's logger: writes through android.util.Log while debug is on (setIsDebug), else nothing.
 */
public class AdLogUtil {

    private static final AdLogUtil LOG = new AdLogUtil();

    private volatile boolean isDebug;

    private AdLogUtil() {
    }

    public static AdLogUtil Log() {
        return LOG;
    }

    public void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    // android.util.Log rejects a null message, and callers pass e.g. e.getMessage().

    public void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

// Small working replacement of an outside library: debug logging through android.util.Log.
package com.transsion.core.log;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

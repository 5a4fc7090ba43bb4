// Plain stand-in of a service that is not rebuilt (the analytics service): accepts its calls and sends nothing.
package com.transsion.ga;

import android.content.Context;

public final class AthenaAnalytics {

    private AthenaAnalytics() {
    }

    public static void init(Context context, String appName, int appId, boolean debug) {
    }
}

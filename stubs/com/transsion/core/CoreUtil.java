// Small working replacement of an outside library: holds the application context given to init().
package com.transsion.core;

import android.content.Context;

public final class CoreUtil {

    private static volatile Context sContext;

    private CoreUtil() {
    }

    /**
     * Stores the application context of the given context.
     */
    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The context stored by init(), or null before init().
     */
    public static Context getContext() {
        return sContext;
    }
}

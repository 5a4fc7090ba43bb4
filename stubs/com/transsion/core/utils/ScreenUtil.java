// Small working replacement of an outside library: screen size and density from the display metrics of CoreUtil's context.
package com.transsion.core.utils;

import android.util.DisplayMetrics;

import com.transsion.core.CoreUtil;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getWinWidth() {
        return metrics().widthPixels;
    }

    public static int getWinHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    private static DisplayMetrics metrics() {
        return CoreUtil.getContext().getResources().getDisplayMetrics();
    }
}

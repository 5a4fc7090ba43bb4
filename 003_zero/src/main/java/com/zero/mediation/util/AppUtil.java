/*
 * Holds process-wide helpers: a Go-build flag, computed once at class load from a system property
 * or the build display string, a main-looper Handler for posting work, and a reflective reader of
 * Android system properties.
 */
package com.zero.mediation.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class AppUtil {


    /**
     * 是否是Go版
     */
    public static boolean isGoEdition = "1".equals(getSystemProperty("os.go.support", ""))
            || Build.DISPLAY.toUpperCase().contains("-GO-");

    public static boolean enabled = true;

    public static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, so the runnable runs on a later main-loop pass even when the caller is already
     * on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        mHandler.post(runnable);
    }


    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String property, String defaultValue) {
        String value = null;

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            // Looks up the one-argument get(String) by reflection; defaultValue is returned only
            // when the lookup or the call throws, not when the property is merely unset.
            Method getter = clz.getDeclaredMethod("get", String.class);
            value = (String) getter.invoke(null, property);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            value = defaultValue;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            value = defaultValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            value = defaultValue;
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultValue;
        }

        return value;
    }

}

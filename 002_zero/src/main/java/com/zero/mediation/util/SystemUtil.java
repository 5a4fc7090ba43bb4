/*
 * Device-level helpers: detect a Go-edition build, post work to the main thread, and read hidden
 * system properties by reflection.
 */
package com.zero.mediation.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class SystemUtil {
    public static boolean goEditionForced = false;
    /**
     * Worked out once when the class loads: true if os.go.support is "1" or if the upper-cased
     * display string contains "-GO-".
     */
    public static boolean goEdition = "1".equals(getSystemProperty("os.go.support", "")) || Build.DISPLAY.toUpperCase().contains("-GO-");
    /**
     * Tied to the main looper when the class loads, so posted runnables run on the main thread in
     * the order they were posted.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable){
        mHandler.post(runnable);
    }

    /**
     * Calls SystemProperties.get(key) by reflection; defValue comes back only if that call throws,
     * otherwise the value get returns is used as it is.
     */
    public static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return value;
    }
}

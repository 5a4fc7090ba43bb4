/*
 * Holds device-wide flags and a main-thread handler. spEnabled chooses whether config emptiness is
 * kept in preferences or in the DAO. isGoDevice is computed once at class load from a system
 * property or the build display string. getSystemProperty reads Android's hidden SystemProperties
 * class by reflection.
 */
package app.ad.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class DeviceFlags {
    public static boolean spEnabled = false;
    /**
     * Evaluated once at class initialization: true if the property equals "1" or the upper-cased
     * display string contains "-GO-".
     */
    public static boolean isGoDevice = "1".equals(getSystemProperty("os.go.support", ""))
            || Build.DISPLAY.toUpperCase().contains("-GO-");

    /**
     * postToMain queues the runnable to run later on the main thread, even when it is called from
     * the main thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static void postToMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * 获取属性参数
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> properties = Class
                    .forName("android.os.SystemProperties");
            Method getMethod = properties.getDeclaredMethod("get",
                    String.class);
            // The receiver is null because get is static; on any failure the stack trace is
            // printed and defaultValue is returned.
            value = (String) getMethod.invoke(null, key);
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

package com.zero.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/**
 * The SDK's settings, in SharedPreferences of the context given to CoreUtil.init(). Safe to use
 * from any thread. put* save in the background (apply), putIntImmediately at once (commit).
 */
public class SpUtil {

    private static final String NAME = "zero_ad_sdk";
    private static final SpUtil INSTANCE = new SpUtil();

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return CoreUtil.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * "" when the key is not set.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putIntImmediately(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * How many ads the placement has filled for the slot.
     */
    public static int getCacheAdNumById(String slotId, String placementId) {
        return getInstance().getInt(cacheAdNumKey(slotId, placementId), 0);
    }

    public static void setCacheAdNumById(String slotId, String placementId, int num) {
        getInstance().putInt(cacheAdNumKey(slotId, placementId), num);
    }

    private static String cacheAdNumKey(String slotId, String placementId) {
        return "cache_ad_num_" + slotId + "_" + placementId;
    }
}

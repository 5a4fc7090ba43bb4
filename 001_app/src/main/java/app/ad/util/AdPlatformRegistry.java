/*
 * Registers ad networks by reflection and records the per-format ad classes each one reports. init
 * goes through adSources and calls initSource for each name. initSource instantiates the network's
 * check class from classNameMap, records whether that worked, and initializes it with an
 * AdSourceConfig built from TAdManager.AdConfig. It then stores the banner, interstitial, native,
 * splash, entirety and rewarded classes in maps keyed by source name. Until init runs, the maps
 * are empty and the ready checks return false. Static helpers map numeric type and code values to
 * source names.
 */
package app.ad.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseRewarded;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.config.TAdManager;

import java.util.HashMap;

public class AdPlatformRegistry {

    /**
     * "mopub" has no classNameMap entry, so initSource gets a null class name, Class.forName
     * throws, and the source is recorded as false.
     */
    public static final String[] adSources = new String[]{"admob", "fan", "tan", "adx", "criteo", "mopub", "unity"};
    public static String TAG = "PlfmExistsUtil";

    /**
     * Filled once by the static block, mapping each source name to its check class name.
     */
    public static final HashMap<String, String> classNameMap = new HashMap<>();

    public static AdPlatformRegistry instance;

    /**
     * The second null check inside the lock stops concurrent first callers from each creating an
     * instance.
     */
    public static AdPlatformRegistry getInstance() {
        if (instance == null) {
            synchronized (AdPlatformRegistry.class) {
                if (instance == null) {
                    instance = new AdPlatformRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Types not listed return null, and no type yields "mopub"; for example, 2 gives "admob" and 5
     * gives null.
     */
    public static String getSourceNameByType(int type) {
        String sourceName = null;
        switch (type) {
            case 1:
                sourceName = "tan";
                break;
            case 2:
                sourceName = "admob";
                break;
            case 3:
                sourceName = "fan";
                break;
            case 4:
                sourceName = "adx";
                break;
            case 6:
                sourceName = "criteo";
                break;
            case 9:
                sourceName = "unity";
                break;
        }
        return sourceName;
    }

    /**
     * Only these five codes map to names, so "unity" and "mopub" are never returned and any other
     * code gives null.
     */
    public static String getSourceNameByCode(int code) {
        String sourceName = null;
        switch (code) {
            case -60:
                sourceName = "tan";
                break;
            case -62:
                sourceName = "admob";
                break;
            case -61:
                sourceName = "fan";
                break;
            case -65:
                sourceName = "adx";
                break;
            case -66:
                sourceName = "criteo";
                break;
        }
        return sourceName;
    }

    static {
        classNameMap.put("admob", "com.zero.admoblibrary.check.ExistsCheck");
        classNameMap.put("fan", "com.zero.fblibrary.excuter.check.ExistsCheck");
        classNameMap.put("tan", "com.zero.tanlibrary.check.ExistsCheck");
        classNameMap.put("adx", "com.zero.adxlibrary.check.ExistsCheck");
        classNameMap.put("criteo", "com.zero.criteolibrary.check.ExistsCheck");
        classNameMap.put("unity", "com.zero.unitylibrary.check.ExistsCheck");
    }

    /**
     * true only when the check class was found and instantiated; it stays true even if that
     * source's init call later threw.
     */
    public HashMap<String, Boolean> sourceInitState = new HashMap<>();
    public HashMap<String, Class<? extends BaseBanner>> bannerClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseInterstitial>> interClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseNative>> nativeClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseNativeViewHolder>> nativeViewHolderClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseSplash>> splashClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseEntirety>> entiretyClassMap = new HashMap<>();
    public HashMap<String, Class<? extends BaseRewarded>> rewardedClassMap = new HashMap<>();

    public void init(@NonNull Context context, TAdManager.AdConfig config) {
        if (sourceInitState == null) {
            sourceInitState = new HashMap<>();
        }
        // Sources are processed in adSources order, and a source whose class is missing is only
        // marked false, so the loop continues.
        for (String source : adSources) {
            initSource(context, source, config);
        }
    }

    /**
     * Makes a new instance of the "tan" and "adx" check classes on each call and calls setTestMode
     * with code on it; a failure is logged at debug level and the loop moves on.
     */
    public void applyTestMode(int code) {
        if (adSources == null || adSources.length == 0) {
            AdLogUtil.Log().e(TAG, "must init , or integrated  ad source");
        }
        for (String source : adSources) {
            if ("tan".equals(source) || "adx".equals(source)) {
                String className = getClassName(source);
                try {
                    Class clazz = Class.forName(className);
                    IBaseAdSummary adBaseSummary = (IBaseAdSummary) clazz.newInstance();
                    adBaseSummary.setTestMode(code);
                } catch (Throwable t) {
                    AdLogUtil.Log().d(TAG, "new instance exception");
                }
            }
        }
    }

    public boolean isAdmobReady() {
        if (sourceInitState != null) {
            // Before init the map holds no "admob" key, so get returns null and
            // Boolean.TRUE.equals turns that into false.
            return Boolean.TRUE.equals(sourceInitState.get("admob"));
        } else {
            return false;
        }
    }

    public boolean isFanReady() {
        if (sourceInitState != null) {
            return Boolean.TRUE.equals(sourceInitState.get("fan"));
        } else {
            return false;
        }
    }

    public boolean isAdxReady() {
        if (sourceInitState != null) {
            return Boolean.TRUE.equals(sourceInitState.get("adx"));
        } else {
            return false;
        }
    }

    /**
     * These getters return the live maps, not copies, so callers see later registrations, and
     * changes they make alter the registry.
     */
    public HashMap<String, Class<? extends BaseBanner>> getBannerClasses() {
        return bannerClassMap;
    }

    public HashMap<String, Class<? extends BaseInterstitial>> getInterClasses() {
        return interClassMap;
    }

    public HashMap<String, Class<? extends BaseNative>> getNativeClasses() {
        return nativeClassMap;
    }

    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass(String source) {
        // null for any source that did not load or is unknown.
        return nativeViewHolderClassMap.get(source);
    }

    public HashMap<String, Class<? extends BaseSplash>> getSplashClasses() {
        return splashClassMap;
    }

    public HashMap<String, Class<? extends BaseEntirety>> getEntiretyClasses() {
        return entiretyClassMap;
    }

    public HashMap<String, Class<? extends BaseRewarded>> getRewardedClasses() {
        return rewardedClassMap;
    }

    public final void initSource(@NonNull Context context, @NonNull String source, @NonNull TAdManager.AdConfig config) {
        // Requires a public no-argument constructor on the check class; any reflective failure,
        // including a null class name, leaves success false.
        boolean success = false;
        IBaseAdSummary adBaseSummary = null;
        String className = getClassName(source);
        try {
            Class clazz = Class.forName(className);
            adBaseSummary = (IBaseAdSummary) clazz.newInstance();
            success = true;
        } catch (Throwable t) {
            success = false;
        }
        // State is recorded before init is called, so a source whose init throws still reads as
        // ready.
        sourceInitState.put(source, success);
        if (success) {
            try {
                AdSourceConfig adSourceConfig = new AdSourceConfig();
                adSourceConfig.isDebug = config.isDebug();
                adSourceConfig.testDevice = config.isTestDevice();
                adSourceConfig.isLite = config.isLite();
                // 4 is the value getSourceNameByType maps to "adx", so adx gets its own app id and
                // token while every other source shares the common pair.
                if (adBaseSummary.getAdSource() == 4) {
                    adSourceConfig.appId = config.getAdxAppId();
                    adSourceConfig.token = config.getAdxToken();
                } else {
                    adSourceConfig.appId = config.getAppId();
                    adSourceConfig.token = config.getAppToken();
                }
                // have set handler
                if (config.getHandler() != null) {
                    // handler is a static field, so a handler supplied in the config is shared by
                    // every source; otherwise createHandler runs only when optimization is on, and
                    // with neither no handler is set here.
                    AdSourceConfig.handler = config.getHandler();
                } else if (config.isOptimization()) {
                    adSourceConfig.createHandler();
                }
                adSourceConfig.isInitAlliance = config.isInitAlliance();
                AdSourceConfig.isUseMediaView = config.isUseMediaView();
                adBaseSummary.init(context, adSourceConfig);
            } catch (Throwable t) {
                // Only the init block is guarded; the class registrations below still run after an
                // init failure.
                AdLogUtil.Log().e(TAG, "ad source init error source:" + source + " error:" + t.getMessage());
            }
            // These getter calls sit outside the try, so an exception from one propagates out of
            // initSource and stops init from reaching the remaining sources.
            bannerClassMap.put(source, adBaseSummary.getBannerClass());
            interClassMap.put(source, adBaseSummary.getInterClass());
            nativeClassMap.put(source, adBaseSummary.getNativeClass());
            nativeViewHolderClassMap.put(source, adBaseSummary.getNativeViewHolderClass());
            splashClassMap.put(source, adBaseSummary.getSplashClass());
            entiretyClassMap.put(source, adBaseSummary.getEntiretyClass());
            rewardedClassMap.put(source, adBaseSummary.getRewardedClass());
        }
    }

    public final String getClassName(String source) {
        // null for names without an entry, such as "mopub".
        return classNameMap.get(source);
    }
}

/*
 * Discovers which ad-network modules are on the classpath and records the ad implementation
 * classes each offers. For every name in adSourceNames, init tries to instantiate that source's
 * check class. If that fails, the source is marked not initialised; otherwise an AdSourceConfig is
 * built from the TAdManager config, the source is initialised, and its banner, interstitial,
 * native, view-holder, splash, entirety and rewarded classes go into per-type maps keyed by source
 * name. Callers reach the shared object through getInstance and read those maps, which stay empty
 * until init has run.
 */
package com.zero.mediation.util;

import android.content.Context;

import androidx.annotation.NonNull;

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

public class PlfmExistsUtil {

    /**
     * This order sets the order in which init and setTestMode visit sources; mopub has no entry in
     * checkClassNames, so its lookup yields null.
     */
    public static final String[] adSourceNames = {"admob", "fan", "tan", "adx","criteo", "mopub","unity"};
    public static final HashMap<String, String> checkClassNames = new HashMap<>();

    static {
        checkClassNames.put("admob", "com.zero.admoblibrary.check.ExistsCheck");
        checkClassNames.put("fan", "com.zero.fblibrary.excuter.check.ExistsCheck");
        checkClassNames.put("tan", "com.zero.tanlibrary.check.ExistsCheck");
        checkClassNames.put("adx", "com.zero.adxlibrary.check.ExistsCheck");
        checkClassNames.put("criteo", "com.zero.criteolibrary.check.ExistsCheck");
        checkClassNames.put("unity", "com.zero.unitylibrary.check.ExistsCheck");
    }

    public static PlfmExistsUtil instance;

    public static String TAG = "PlfmExistsUtil";

    /**
     * Maps each source name to whether its check class could be instantiated; filled by
     * initAdSource and read by the is...Inited methods.
     */
    public HashMap<String, Boolean> initStatus = new HashMap<>();

    public HashMap<String, Class<? extends BaseBanner>> bannerClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseInterstitial>> interClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseNative>> nativeClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseNativeViewHolder>> nativeViewHolderClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseSplash>> splashClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseEntirety>> entiretyClasses = new HashMap<>();
    public HashMap<String, Class<? extends BaseRewarded>> rewardedClasses = new HashMap<>();


    /**
     * Double-checked lazy creation; the lock is taken only while instance is still null.
     */
    public static PlfmExistsUtil getInstance() {
        if (instance == null) {
            synchronized (PlfmExistsUtil.class) {
                if (instance == null) {
                    instance = new PlfmExistsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Maps numeric source types to the same keys as adSourceNames, e.g. 9 gives unity; 5, 7, 8 and
     * any other unlisted value give null.
     */
    public static String sourceNameForType(int adSourceType) {
        switch (adSourceType) {
            case 1:
                return "tan";
            case 2:
                return "admob";
            case 3:
                return "fan";
            case 4:
                return "adx";
            case 6:
                return "criteo";
            case 9:
                return "unity";
            default:
                break;
        }
        return null;
    }

    /**
     * Only -60, -61, -62, -65 and -66 are mapped; any other code gives null.
     */
    public static String sourceNameForCode(int code) {
        switch (code) {
            case -60:
                return "tan";
            case -62:
                return "admob";
            case -61:
                return "fan";
            case -65:
                return "adx";
            case -66:
                return "criteo";
            default:
                break;
        }
        return null;
    }

    public void init(@NonNull Context context, TAdManager.AdConfig config) {
        // Re-creates the map if it was set to null, since initAdSource writes to it without
        // checking.
        if (initStatus == null) {
            initStatus = new HashMap<>();
        }

        for (String sourceName : adSourceNames) {
            initAdSource(context, sourceName, config);
        }
    }

    public void setTestMode(int type) {
        // test mode is only set on tan and adx
        if (adSourceNames == null || adSourceNames.length == 0) {
            AdLogUtil.Log().e(TAG, "must init , or integrated  ad source");
        }
        for (String sourceName : adSourceNames) {
            if ("tan".equals(sourceName) || "adx".equals(sourceName)) {
                String className = getCheckClassName(sourceName);
                try {
                    // A fresh check instance is created on each call; any loading or cast failure
                    // is logged at debug level and that source is skipped.
                    IBaseAdSummary check = (IBaseAdSummary) Class.forName(className).newInstance();
                    check.setTestMode(type);
                } catch (Throwable throwable) {
                    AdLogUtil.Log().d(TAG, "new instance exception");
                }
            }
        }
    }

    public boolean isAdmobInited() {
        if (initStatus != null) {
            // Boolean.TRUE.equals treats a missing entry as false, so a source never passed to
            // initAdSource reports not initialised.
            return Boolean.TRUE.equals(initStatus.get("admob"));
        }
        return false;
    }

    public boolean isFanInited() {
        if (initStatus != null) {
            return Boolean.TRUE.equals(initStatus.get("fan"));
        }
        return false;
    }

    public boolean isAdxInited() {
        if (initStatus != null) {
            return Boolean.TRUE.equals(initStatus.get("adx"));
        }
        return false;
    }

    public HashMap<String, Class<? extends BaseBanner>> getBannerClasses() {
        return bannerClasses;
    }

    public HashMap<String, Class<? extends BaseInterstitial>> getInterClasses() {
        return interClasses;
    }

    public HashMap<String, Class<? extends BaseNative>> getNativeClasses() {
        return nativeClasses;
    }

    /**
     * Unlike the other getters, this returns a single class for one source, or null when that
     * source was not registered.
     */
    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass(String sourceName) {
        return nativeViewHolderClasses.get(sourceName);
    }

    public HashMap<String, Class<? extends BaseSplash>> getSplashClasses() {
        return splashClasses;
    }

    public HashMap<String, Class<? extends BaseEntirety>> getEntiretyClasses() {
        return entiretyClasses;
    }

    public HashMap<String, Class<? extends BaseRewarded>> getRewardedClasses() {
        return rewardedClasses;
    }

    public final void initAdSource(@NonNull Context context, @NonNull String sourceName, @NonNull TAdManager.AdConfig config) {
        String checkClassName = getCheckClassName(sourceName);
        // A null class name, as for mopub, makes Class.forName throw, which is caught below and
        // counts as not existing.
        boolean exists = true;
        IBaseAdSummary summary = null;
        try {
            summary = (IBaseAdSummary) Class.forName(checkClassName).newInstance();
        } catch (Throwable throwable) {
            exists = false;
        }
        // Recorded before the init attempt, so true means only that the check class loaded, not
        // that init succeeded.
        initStatus.put(sourceName, exists);
        if (!exists) {
            return;
        }

        try {
            AdSourceConfig adSourceConfig = new AdSourceConfig();
            adSourceConfig.isDebug = config.isDebug();
            adSourceConfig.testDevice = config.isTestDevice();
            adSourceConfig.isLite = config.isLite();
            // Source type 4 uses the separate adx credentials; every other source uses the general
            // app id and token.
            if (summary.getAdSource() == 4) {
                adSourceConfig.appId = config.getAdxAppId();
                adSourceConfig.token = config.getAdxToken();
            } else {
                adSourceConfig.appId = config.getAppId();
                adSourceConfig.token = config.getAppToken();
            }
            // The handler is written to a static field of AdSourceConfig, so a supplied handler is
            // shared by all sources; with none supplied, createHandler is called only in
            // optimisation mode.
            if (config.getHandler() != null) {
                AdSourceConfig.handler = config.getHandler();
            } else if (config.isOptimization()) {
                adSourceConfig.createHandler();
            }
            adSourceConfig.isInitAlliance = config.isInitAlliance();
            AdSourceConfig.isUseMediaView = config.isUseMediaView();
            summary.init(context, adSourceConfig);
        } catch (Throwable throwable) {
            AdLogUtil.Log().e(TAG, "ad source init error source:" + sourceName + " error:" + throwable.getMessage());
        }


        // Runs even when the init above threw, so a source whose init failed still has its classes
        // registered; a null class from the summary is stored as a null value.
        bannerClasses.put(sourceName, summary.getBannerClass());
        interClasses.put(sourceName, summary.getInterClass());
        nativeClasses.put(sourceName, summary.getNativeClass());
        nativeViewHolderClasses.put(sourceName, summary.getNativeViewHolderClass());
        splashClasses.put(sourceName, summary.getSplashClass());
        entiretyClasses.put(sourceName, summary.getEntiretyClass());
        rewardedClasses.put(sourceName, summary.getRewardedClass());
    }


    /**
     * Returns null for names without an entry in checkClassNames.
     */
    public final String getCheckClassName(String sourceName) {
        return checkClassNames.get(sourceName);
    }

}

/*
 * A singleton registry of ad sources. init tries, for each source name, to load a check class by
 * reflection and records whether it loaded. Each loaded class is then initialised with an
 * AdSourceConfig built from TAdManager.AdConfig, and the source's classes for each ad format are
 * stored in per-format maps that the getters expose. Static helpers map numeric ids and negative
 * codes to source names.
 */
package com.zero.mediation.util;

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

public class PlatformRegistry {

    private static String TAG = "PlfmExistsUtil";

    private static PlatformRegistry instance;

    /**
     * The static block picks class names by index, so the order here matters; "mopub" at index 5
     * gets no class name, its reflective load then fails, and it is recorded as absent.
     */
    private static final String[] sourceNames = {"admob", "fan", "tan", "adx", "criteo", "mopub", "unity"};

    private static final HashMap<String, String> sourceClassNames = new HashMap<>();
    static {
        sourceClassNames.put(sourceNames[0], "com.zero.admoblibrary.check.ExistsCheck");
        sourceClassNames.put(sourceNames[1], "com.zero.fblibrary.excuter.check.ExistsCheck");
        sourceClassNames.put(sourceNames[2], "com.zero.tanlibrary.check.ExistsCheck");
        sourceClassNames.put(sourceNames[3], "com.zero.adxlibrary.check.ExistsCheck");
        sourceClassNames.put(sourceNames[4], "com.zero.criteolibrary.check.ExistsCheck");
        sourceClassNames.put(sourceNames[6], "com.zero.unitylibrary.check.ExistsCheck");
    }


    /**
     * Maps a source name to whether its check class could be created; the value stays true even if
     * that source's init later throws.
     */
    private HashMap<String, Boolean> initResults = new HashMap<>();

    // 广告源对应的各类
    private HashMap<String, Class<? extends BaseBanner>> bannerClasses = new HashMap<>();
    /**
     * Like the other format maps, this is filled only for sources whose check class loaded, keyed
     * by source name.
     */
    private HashMap<String, Class<? extends BaseInterstitial>> interClasses = new HashMap<>();
    private HashMap<String, Class<? extends BaseNative>> nativeClasses = new HashMap<>();
    private HashMap<String, Class<? extends BaseNativeViewHolder>> nativeViewHolderClasses = new HashMap<>();
    private HashMap<String, Class<? extends BaseSplash>> splashClasses = new HashMap<>();
    private HashMap<String, Class<? extends BaseEntirety>> entiretyClasses = new HashMap<>();
    private HashMap<String, Class<? extends BaseRewarded>> rewardedClasses = new HashMap<>();


    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building one.
     */
    public static PlatformRegistry getInstance(){
        if (instance == null) {
            synchronized (PlatformRegistry.class) {
                if (instance == null) {
                    instance = new PlatformRegistry();
                }
            }
        }
        return instance;
    }


    /**
     * Every name in sourceNames is tried; calling init again repeats the reflection and overwrites
     * the earlier entries in every map.
     */
    public void init(@NonNull Context context, TAdManager.AdConfig adConfig) {

        if (initResults == null) initResults = new HashMap<>();
        for (String sourceName : sourceNames)
            initSource(context, sourceName, adConfig);
    }

    private void initSource(@NonNull Context context, @NonNull String source, @NonNull TAdManager.AdConfig adConfig){

        String name = getClassName(source);

        boolean ok = true;
        IBaseAdSummary summary = null;

        try {
            // Needs a public no-argument constructor. A missing class, a null name or a failed
            // cast is caught as Throwable and only marks the source as absent.
            summary = (IBaseAdSummary) Class.forName(name).newInstance();
        }catch (Throwable e){
            ok = false;
        }

        // 广告源是否存在
        initResults.put(source, ok);


        // Only sources whose check class loaded are configured and registered; the rest appear
        // only in initResults as false.
        if (ok) {

            try {

                AdSourceConfig config = new AdSourceConfig();

                config.isDebug = adConfig.isDebug();
                config.testDevice = adConfig.isTestDevice();
                config.isLite = adConfig.isLite();

                // source 4 is adx
                if (summary.getAdSource() == 4) {
                    // The adx source takes its own app id and token, while every other source
                    // shares the main app id and token.
                    config.appId = adConfig.getAdxAppId();
                    config.token = adConfig.getAdxToken();
                } else {
                    config.appId = adConfig.getAppId();
                    config.token = adConfig.getAppToken();
                }

                if (adConfig.getHandler() != null) {
                    // handler is a static field of AdSourceConfig, so a handler set here applies
                    // beyond this one config; without one, a handler is created only when
                    // optimization is on.
                    AdSourceConfig.handler = adConfig.getHandler();
                } else {
                    if (adConfig.isOptimization())
                        config.createHandler();
                }

                config.isInitAlliance = adConfig.isInitAlliance();
                // This is also static, so each source writes the same value again.
                AdSourceConfig.isUseMediaView = adConfig.isUseMediaView();

                summary.init(context, config);

            }catch (Throwable e){
                // An init failure is only logged; control falls through, so that source's format
                // classes are still registered below.
                AdLogUtil.Log().e(TAG, "ad source init error source:" + source + " error:" + e.getMessage());
            }

            bannerClasses.put(source, summary.getBannerClass());
            interClasses.put(source, summary.getInterClass());
            nativeClasses.put(source, summary.getNativeClass());
            nativeViewHolderClasses.put(source, summary.getNativeViewHolderClass());
            splashClasses.put(source, summary.getSplashClass());
            entiretyClasses.put(source, summary.getEntiretyClass());
            rewardedClasses.put(source, summary.getRewardedClass());
        }
    }

    /**
     * Each call builds fresh check instances for tan and adx instead of reusing the ones made in
     * init, and passes testMode only to those two sources.
     */
    public void setTestMode(int testMode){

        if (sourceNames == null || sourceNames.length == 0)
            AdLogUtil.Log().e(TAG, "must init , or integrated  ad source");

        for (String source : sourceNames){

            if ("tan".equals(source) || "adx".equals(source)){

                String name = getClassName(source);
                try {
                    IBaseAdSummary summary = (IBaseAdSummary) Class.forName(name).newInstance();
                    summary.setTestMode(testMode);
                }catch (Throwable e){
                    AdLogUtil.Log().d(TAG, "new instance exception");
                }
            }
        }
    }

    private String getClassName(String source){
       return sourceClassNames.get(source);
    }

    /**
     * Boolean.TRUE.equals treats a source that was never tried (a null value) as not initialised,
     * and the same holds for the three methods that follow.
     */
    public boolean isAdmobInitialized() {
        return initResults != null ? Boolean.TRUE.equals(initResults.get("admob")) : false;
    }

    public boolean isFanInitialized() {
        return initResults!= null ? Boolean.TRUE.equals(initResults.get("fan")) : false;
    }

    public boolean isTanInitialized(){
        return initResults != null ? Boolean.TRUE.equals(initResults.get("tan")) : false;
    }

    public boolean isAdxInitialized(){
        return initResults != null ? Boolean.TRUE.equals(initResults.get("adx")) : false;
    }

    /**
     * Returns the live map rather than a copy, so a caller that changes it changes the registry;
     * the same holds for the other map getters.
     */
    public HashMap<String, Class<? extends BaseBanner>> getBannerClasses(){
        return bannerClasses;
    }

    public HashMap<String, Class<? extends BaseInterstitial>> getInterClasses(){
        return interClasses;
    }

    public HashMap<String, Class<? extends BaseNative>> getNativeClasses(){
        return nativeClasses;
    }

    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass(String source) {
        return nativeViewHolderClasses.get(source);
    }

    public HashMap<String, Class<? extends BaseSplash>> getSplashClasses(){
        return splashClasses;
    }

    public HashMap<String, Class<? extends BaseEntirety>> getEntiretyClasses(){
        return entiretyClasses;
    }

    public HashMap<String, Class<? extends BaseRewarded>> getRewardedClasses(){
        return rewardedClasses;
    }

    /**
     * Ids 1, 2, 3, 4, 6 and 9 map to names; any other id, such as 5 or 7, returns null. Id 4 is
     * the same adx value that initSource checks.
     */
    public static String getSourceNameById(int sourceId){

        String sourceName = null;

        switch (sourceId){
            case 1:
                sourceName = "tan";
                break;

            case 4:
                sourceName = "adx";
                break;

            case 3:
                sourceName = "fan";
                break;

            case 2:
                sourceName = "admob";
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
     * Only the five codes -60, -61, -62, -65 and -66 have names; any other code, including every
     * code for unity or mopub, returns null.
     */
    public static String getSourceNameByCode(int code){

        String sourceName = null;

        switch (code){
            case -60:
                sourceName = "tan";
                break;

            case -65:
                sourceName = "adx";
                break;

            case -61:
                sourceName = "fan";
                break;

            case -62:
                sourceName = "admob";
                break;

            case -66:
                sourceName = "criteo";
                break;
        }

        return sourceName;
    }
}

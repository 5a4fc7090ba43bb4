/*
 * Static entry point that holds the single active AdConfig and starts the ad SDK from it. An app
 * builds the config with AdConfigBuilder and calls init on the main thread. The first call stores
 * the config, and later calls have no effect until resetConfig clears it. init sets logging,
 * analytics, the server mode and the ad attribute switch, and starts ConfigDataServer. It then
 * calls initSdk, which initialises mediation only once the silence check passes; MediaConfigSync
 * calls initSdk again after each fetched config.
 */
package com.zero.mediation.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.common.constant.Constants;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.util.MediationManager;
import com.zero.mediation.util.MediationUtil;

public final class TAdManager {

    /**
     * Null until init succeeds; while it is null the getters below return defaults: an empty
     * token, -1 for the id, false, and 0 days.
     */
    private static TAdManager.AdConfig config;
    /**
     * Starts true, so the SDK counts as silent before the first check. checkSilence can set it to
     * false, and once false it never becomes true again in this process.
     */
    private static boolean silenceActive = true;

    public static String getAppToken() {
        return config != null ? config.appToken : "";
    }

    public static int getAppId() {
        return config != null ? config.appId : -1;
    }

    public static boolean isDebug() {
        return config != null ? config.isDebug : false;
    }

    /**
     * Clearing the config lets a later init call take effect again; only the field is nulled, so
     * analytics, server mode and mediation set up earlier stay in place.
     */
    public static void resetConfig() {
        config = null;
    }

    /**
     * Before init this does nothing, since there is no config to change.
     */
    public static void setDebug(boolean isDebug) {
        if (config != null) {
            config.isDebug = isDebug;
            AdLogUtil.Log().setIsDebug(config.isDebug);
        }
    }

    /**
     * The global tracking flag changes even before init. The analytics library is called only when
     * tracking is turned on; turning it off just clears the flags.
     */
    public static void enableTrack(boolean enable) {
        AdUtil.enableAlthena = enable;
        if (config != null) {
            config.enableGdpr = enable;
            if (enable) {
                AthenaAnalytics.enable(enable);
            }
        }
    }

    public static boolean isStrictMode() {
        return config != null ? config.strictMode : false;
    }

    public static int getSilenceDays() {
        return config != null ? config.silenceDays : 0;
    }

    public static boolean isSilence() {
        return silenceActive;
    }

    /**
     * CoreUtil is initialised first because initAnalytics and initSdk take their context from
     * CoreUtil.getContext().
     */
    public static void init(Context context, @NonNull TAdManager.AdConfig config) {
        CoreUtil.init(context);
        init(config);
    }

    public static void init(@NonNull TAdManager.AdConfig adConfig) {
        // The thread check runs before the duplicate check, so a repeat call from a background
        // thread still throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only can call in main thread");
        }
        if (config != null) {
            return;
        }
        // 如果没有开发者日志，则无法看到SDK的日志
        if (!adConfig.isDebug) {
            adConfig.isDebug = Log.isLoggable("ADSDK", Log.DEBUG);
        }

        config = adConfig;
        Log.i("ADSDK", "isLogable = " + config.isDebug);
        AdLogUtil.Log().setIsDebug(config.isDebug);

        // Lite mode is forced off, both globally and in the stored config, whatever the caller
        // set.
        Constants.LITE = false;
        config.lite = false;

        initAnalytics();
        // Only TEST or APP_RELEASE can be chosen here; PRE_RELEASE is reachable only through a
        // direct ServerManager.setAppModle call.
        ServerManager.setAppModle(adConfig.testServer ? ServerManager.TEST : ServerManager.APP_RELEASE);
        MediationUtil.adSwitchOn = adConfig.adAttrShow;
        ConfigDataServer.getInstance().start();

        initSdk();
    }

    private static void initAnalytics() {
        // Reads config, so it may only run after init has assigned it.
        AthenaAnalytics.init(CoreUtil.getContext(), "SSP", 1026, config.isDebug);
        AdUtil.enableAlthena = config.enableGdpr;
        if (config.enableGdpr) {
            AthenaAnalytics.enable(true);
        }
    }

    /**
     * Reads config through checkSilence, so it must run after init. While the SDK is silent,
     * mediation stays uninitialised until a later call finds the period over.
     */
    protected static void initSdk() {
        if (!checkSilence()) {
            MediationManager.getInstance().init(CoreUtil.getContext(), config);
        }
    }

    // Returns true while the SDK must stay silent; the silence period starts at the first check
    private static boolean checkSilence() {
        // Once silence has ended the check is skipped, so mediation is initialised on every later
        // call.
        if (!silenceActive) {
            return false;
        }
        // -1 means no server value has been stored. A stored value of 0 or more, written by
        // MediaConfigSync, replaces the days that came from the builder.
        int storedSilenceDays = SpUtil.getInstance().getInt("silence_days", -1);
        if (storedSilenceDays >= 0) {
            config.silenceDays = storedSilenceDays;
        }

        AdLogUtil.Log().d("TAdManager", "silenceDays is " + config.silenceDays);
        // Zero or negative days, including the builder default -1, end silence straight away.
        if (config.silenceDays > 0) {
            long time = SpUtil.getInstance().getLong("silence_millis", 0);
            // On the first check with a positive period, the start time is stamped and the SDK
            // stays silent. Example: with 3 days and no stamp, this call returns true; later
            // checks defer to MediationUtil.isInSilencePeriod.
            if (time == 0) {
                SpUtil.getInstance().putLong("silence_millis", System.currentTimeMillis());
                silenceActive = true;
                return true;
            } else {
                silenceActive = MediationUtil.isInSilencePeriod();
                if (silenceActive) {
                    return true;
                }
            }
        }
        silenceActive = false;
        return false;
    }

    /**
     * Holds the settings passed to mediation. It has no public setters, but TAdManager itself
     * rewrites isDebug, enableGdpr, lite and silenceDays.
     */
    public static final class AdConfig {

        public AdConfig(TAdManager.AdConfigBuilder builder) {
            appToken = builder.getAppToken();
            isDebug = builder.isDebug();
            appId = builder.getAppId();
            adxAppId = builder.getAdxAppId();
            adxToken = builder.getAdxToken();
            testDevice = builder.testDevice;
            adAttrShow = builder.adAttrShow;
            enableGdpr = builder.enableGdpr;
            // lite is never taken from the builder.
            lite = false;
            strictMode = builder.strictMode;
            testServer = builder.testServer;
            optimization = builder.optimization;
            handler = builder.handler;
            silenceDays = builder.silenceDays;
            isInitAlliance = builder.isInitAlliance;
            isUseMediaView = builder.isUseMediaView;
        }

        private String appToken = "";
        private boolean isDebug = false;
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean testDevice = false;
        private boolean adAttrShow;
        private boolean enableGdpr;
        private boolean lite;
        private boolean strictMode;
        private boolean testServer;
        private Handler handler;
        private boolean optimization;
        private int silenceDays = -1;
        private boolean isInitAlliance = true;
        private boolean isUseMediaView = true;


        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public int getAppId() {
            return appId;
        }

        public String getAdxToken() {
            return adxToken;
        }

        public int getAdxAppId() {
            return adxAppId;
        }

        public boolean isTestDevice() {
            return testDevice;
        }

        public boolean isAdAttrShow() {
            return adAttrShow;
        }

        public boolean isEnableGDPR() {
            return enableGdpr;
        }

        public boolean isLite() {
            return lite;
        }

        public Handler getHandler() {
            return handler;
        }

        public boolean isOptimization() {
            return optimization;
        }

        public int getSilenceDays() {
            return silenceDays;
        }

        public boolean isInitAlliance() {
            return isInitAlliance;
        }

        public boolean isUseMediaView() {
            return isUseMediaView;
        }
    }

    /**
     * Collects settings with these defaults: tracking and ad attributes on; debug, strict mode and
     * optimisation off; ids -1; tokens empty; silence -1, meaning none.
     */
    public static final class AdConfigBuilder {

        private String appToken = "";
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean isDebug = false;
        private boolean testDevice = false;
        private boolean adAttrShow = true;
        private boolean strictMode = false;
        private boolean testServer;
        private Handler handler;
        private boolean optimization = false;
        private int silenceDays = -1;
        private boolean isInitAlliance = true;
        private boolean isUseMediaView = true;

        private boolean enableGdpr = true;


        public String getAppToken() {
            return this.appToken;
        }

        public boolean isDebug() {
            return this.isDebug;
        }

        public TAdManager.AdConfigBuilder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public TAdManager.AdConfigBuilder testDevice(boolean isTestDevice) {
            this.testDevice = isTestDevice;
            return this;
        }

        public TAdManager.AdConfigBuilder strictMode(boolean isStrict) {
            this.strictMode = isStrict;
            return this;
        }

        public TAdManager.AdConfigBuilder optimization(boolean optimization) {
            this.optimization = optimization;
            return this;
        }

        public TAdManager.AdConfigBuilder enableTrack(boolean enable) {
            this.enableGdpr = enable;
            return this;
        }

        // Accepts either "appToken" or "appToken_adxToken"
        public TAdManager.AdConfigBuilder setAppToken(String appToken) {
            if (!TextUtils.isEmpty(appToken)) {
                String[] token = appToken.split("_");
                if (token.length == 1) {
                    this.appToken = token[0];
                    if (TextUtils.isEmpty(this.adxToken)) {
                        this.adxToken = appToken;
                    }
                } else if (token.length == 2) {
                    this.appToken = token[0];
                    this.adxToken = token[1];
                }
                return this;
            } else {
                throw new IllegalArgumentException("please enter useful token");
            }
        }

        public int getAppId() {
            return this.appId;
        }

        public TAdManager.AdConfigBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        // Accepts either "appId" or "appId_adxAppId"
        public TAdManager.AdConfigBuilder setAppId(String id) {
            // Example: "12_34" gives appId 12 and adxAppId 34, and "12" gives 12 for both unless
            // an adx id was set before. Non-numeric parts make parseInt throw
            // NumberFormatException, and three or more parts change nothing.
            if (!TextUtils.isEmpty(id)) {
                String[] token = id.split("_");
                if (token.length == 1) {
                    appId = Integer.parseInt(token[0]);
                    if (adxAppId == -1) {
                        adxAppId = appId;
                    }
                } else if (token.length == 2) {
                    appId = Integer.parseInt(token[0]);
                    adxAppId = Integer.parseInt(token[1]);
                }
            } else {
                throw new IllegalArgumentException("id is is null");
            }
            return this;

        }

        @Deprecated
        public TAdManager.AdConfigBuilder setAdxToken(String adxToken) {
            // Unlike setAppToken, this always overwrites adxToken. If called before a single-part
            // setAppToken, its value is kept; if called after, it replaces the copied token.
            if (TextUtils.isEmpty(adxToken)) {
                throw new RuntimeException("please enter useful token");
            }
            this.adxToken = adxToken;
            return this;
        }

        @Deprecated
        public String getAdxToken() {
            return this.adxToken;
        }

        @Deprecated
        public TAdManager.AdConfigBuilder setAdxAppId(int adxAppId) {
            this.adxAppId = adxAppId;
            return this;
        }

        @Deprecated
        public int getAdxAppId() {
            return this.adxAppId;
        }

        public TAdManager.AdConfigBuilder setAdAttrShow(boolean adAttrShow) {
            this.adAttrShow = adAttrShow;
            return this;
        }

        public TAdManager.AdConfigBuilder testServer(boolean isTest) {
            this.testServer = isTest;
            return this;
        }

        public TAdManager.AdConfigBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Days of silence before mediation may start; a value stored from the server config
         * overrides it when checkSilence runs.
         */
        public TAdManager.AdConfigBuilder setSilence(int silenceDays) {
            this.silenceDays = silenceDays;
            return this;
        }

        public TAdManager.AdConfigBuilder initAlliance(boolean initAlliance) {
            isInitAlliance = initAlliance;
            return this;
        }

        /**
         * Copies the builder's current values, so later builder changes do not reach a config
         * already built.
         */
        public TAdManager.AdConfig build() {
            return new TAdManager.AdConfig(this);
        }

        public TAdManager.AdConfigBuilder useMediaView(boolean useMediaView) {
            isUseMediaView = useMediaView;
            return this;
        }
    }

    /**
     * Hands the custom tracker straight to the EventTrack singleton; nothing here checks for a
     * config, so it can be called before init.
     */
    public static void setAdEventTrack(EventTrack.CustomEventTrack track){
        EventTrack.getInstance().setCustomEventTrack(track);
    }
}

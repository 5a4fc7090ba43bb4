/*
 * Entry point for SDK setup: it holds the one AdConfig for the process in a static field and fans
 * initialization out to logging, analytics, server mode, config sync, the bidding kit and the ad
 * platforms. init(Context, AdConfig) initializes CoreUtil first. Then init(AdConfig) checks the
 * thread and installs the config, after which initAthena(), ServerManager, ConfigDataServer,
 * CloudControlConfigSync and initPlatform() run in that order. initPlatform() loads the platforms
 * only when checkSilence() reports the silence period over, and MediaSync calls it again after
 * each config sync. AdConfigBuilder collects options, and build() copies them into an AdConfig
 * whose fields stay changeable through static setters.
 */
package com.zero.mediation.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.common.constant.Constants;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdUtil;
import com.zero.common.utils.PackageUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.server.ConfigDataServer;
import com.zero.mediation.util.ConfigUtil;
import com.zero.mediation.util.PlfmExistsUtil;

import org.json.JSONObject;

public final class TAdManager {


    /**
     * Starts true and is cleared only by checkSilence(). Once false it stays false for the
     * process, since checkSilence() then returns early and no code shown here sets it back.
     */
    public static boolean silenced = true;

    /**
     * @return app token
     */
    public static String getAppToken() {
        // Before init, or after resetConfig(), these getters return fixed defaults: an empty
        // token, id -1 and false flags.
        if (null != config) {
            return config.getAppToken();
        }


        return "";
    }


    /**
     * @return app Id
     */
    public static int getAppId() {
        if (null != config) {
            return config.getAppId();
        }
        return -1;
    }

    /**
     * @return is debug ?  true : false
     */
    public static boolean isDebug() {
        if (null != config) {
            return config.isDebug();
        }
        return false;
    }




    /**
     * @return is test device ?  true : false
     */
    public static boolean isTestDevice() {
        if (config != null) {
            return config.isTestDevice();
        }
        return false;
    }


    /**
     * reset config
     */
    public static void resetConfig() {
        // Clearing the config lets the next init(AdConfig) install a new one; the other init
        // steps, the ServerManager mode and the silenced flag are not undone.
        config = null;
    }

    /**
     * set is debug app
     * @param debug true:is debug,other false
     */
    public static void setDebug(boolean debug) {
        // Before init there is no config and the call does nothing, so a debug flag set this early
        // is lost; after init it also switches AdLogUtil logging.
        if(null != config){
            AdConfig.setDebug(config, debug);

            AdLogUtil.Log().setIsDebug(AdConfig.isDebug(config));
        }
    }

    public static void enableTrack(boolean enabled) {
        // The analytics switch is set even without a config. The config's enableGdpr field, which
        // initAthena() copies into the same switch, is updated only after init.
        AdUtil.enableAlthena = enabled;
        if(null != config){
            AdConfig.setEnableGdpr(config, enabled);

        }
    }

    public static boolean isStrictMode(){
        if(null != config){
            return AdConfig.isStrictMode(config);
        }
        return false;
    }


    public static int getSilenceDays() {
        if (null != config) {
            return AdConfig.getSilenceDays(config);
        }
        // Returns 0 without a config, while a built config defaults to -1; checkSilence() treats
        // both as no silence period.
        return 0;
    }

    public static boolean isSilence() {
        return silenced;
    }


    /**
     * init SDK with the application context; must be called on the main thread
     * @param context  application context
     * @param config ad configuration
     */
    public static void init(Context context,@NonNull AdConfig config){
        // CoreUtil is initialized first because initAthena() and initPlatform() read
        // CoreUtil.getContext().
        CoreUtil.init(context);
        init(config);
        // These two steps run even if init(AdConfig) returned early because a config was already
        // installed.
        initFbBiddingSdk(context);
        Constants.isFbAppExist = PackageUtil.checkExistFB(context);

    }

    public static void initFbBiddingSdk(Context context) {
        try {
            AdLogUtil.Log().d("TAdManager", "initFbBiddingSdk ");
            // A value of 0 selects a 2000 ms auction timeout, giving the init JSON
            // {"auction":{"timeout_ms":2000}}.
            int time_out = SpUtil.getInstance().getInt("bidding_time_out");

            JSONObject jsonObject = new JSONObject();
            JSONObject timeout = new JSONObject();
            timeout.put("timeout_ms", time_out != 0 ? time_out : 2000);
            jsonObject.put("auction", timeout);
            BiddingKit.init(context.getApplicationContext(), jsonObject.toString());
            BiddingKit.setDebugBuild(isDebug());

        } catch (Exception e) {
            // A failure in the bidding kit setup is logged and swallowed; the bidder token fetch
            // below still starts.
            e.printStackTrace();
            AdLogUtil.Log().e("TAdManager",e.getMessage());
        }

        // The token is fetched on a new thread and written to Constants.fbBidToken when it
        // arrives; until then, or if the fetch throws, the field keeps its previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Constants.fbBidToken = BidderTokenProvider.getBidderToken(context);
                    AdLogUtil.Log().d("TAdManager", "get fbtoken success : "+ Constants.fbBidToken);

                }catch (Throwable e){
                    e.printStackTrace();
                    AdLogUtil.Log().e("TAdManager",e.getMessage());
                }


            }
        }).start();

    }

    /**
     * init SDK; must be called on the main thread, later calls are ignored
     * @param config ad configuration
     */
    public static void init(@NonNull AdConfig config){
        // Throws IllegalStateException off the main thread before any state is touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only can call in main thread");
        }

        // The first installed config wins; later calls return without applying their argument.
        if(TAdManager.config != null){
            return;
        }

        // A config not flagged debug becomes debug when the "ADSDK" tag is loggable at DEBUG
        // level, so debug logging can be switched on from the device.
        if(!config.isDebug()){
            AdConfig.setDebug(config, Log.isLoggable("ADSDK", Log.DEBUG));
        }

        // The config is stored before the steps below because they read TAdManager.config.
        TAdManager.config = config;
        Log.i("ADSDK","isLogable = "+ AdConfig.isDebug(TAdManager.config));
        AdLogUtil.Log().setIsDebug(AdConfig.isDebug(TAdManager.config));
        // Lite mode is forced on at every init, overriding the false set by the AdConfig
        // constructor.
        Constants.LITE = true;
        AdConfig.setLite(TAdManager.config, Constants.LITE);

        initAthena();

        // Only TEST or APP_RELEASE can result here; the call also sets the platform test mode in
        // PlfmExistsUtil.
        ServerManager.setAppModle(AdConfig.isTestServer(config)?ServerManager.TEST:ServerManager.APP_RELEASE);

        ConfigUtil.checkEnabled = AdConfig.isAdAttrShow(config);

        ConfigDataServer.getInstance().start();
        CloudControlConfigSync.init();

        initPlatform();
    }

    public static void initAthena() {
        AthenaAnalytics.init(CoreUtil.getContext(), "SSP", 1031, AdConfig.isDebug(config));
        // Tracking follows the config's enableGdpr field, which the builder fills from
        // enableTrack().
        AdUtil.enableAlthena = AdConfig.isEnableGdpr(config);
    }

    public static void  initPlatform() {
        // checkSilence() reads config, so init(AdConfig) must have installed one first.
        boolean silence = checkSilence();
        if (!silence) {
            PlfmExistsUtil.getInstance().init(CoreUtil.getContext(),config);
        }


    }

    public static boolean checkSilence() {
        // Once cleared, silence is never entered again; the checks below run only while the flag
        // is still set.
        if (!silenced) {
            return false;
        }
        // A silence_days value of 0 or more stored by MediaSync overrides the days set on the
        // config; -1 means none is stored.
        int days = SpUtil.getInstance().getInt("silence_days",-1);
        if (days >= 0) {
            AdConfig.setSilenceDays(config, days);
        }
        AdLogUtil.Log().d("TAdManager", "silenceDays is "+ AdConfig.getSilenceDays(config));
        // Example: with 3 silence days and no silence_millis yet, the current time is stored and
        // the flag stays set; on later calls ConfigUtil.isSilenced() decides. With 0 or -1 days,
        // control goes straight to clearing the flag.
        if (AdConfig.getSilenceDays(config) > 0) {
            long silenceMillis = SpUtil.getInstance().getLong("silence_millis", 0L);
            if (silenceMillis == 0) {
                SpUtil.getInstance().putLong("silence_millis",System.currentTimeMillis());
                silenced = true;
                return silenced;
            } else {
                silenced = ConfigUtil.isSilenced();
                if(silenced){
                    return silenced;
                }
            }
        }
        // Reached when there are no silence days or when ConfigUtil reports the period over.
        silenced = false;
        return silenced;
    }


    /**
     * The single process-wide config: null before init and after resetConfig(), and read by every
     * static getter above.
     */
    public static AdConfig config = null;

    /**
     * init configuration for ad
     * @see TAdManager#init(Context context,AdConfig config)
     * @see TAdManager#init(AdConfig config)
     */
    public static final class AdConfigBuilder{

        /**
         * These fields are public, so they can be set directly as well as through the chained
         * setters; build() reads them into a new AdConfig.
         */
        public int appId = -1;
        public String appToken = "";

        public boolean isDebug = false;

        public boolean testDevice = false;
        public boolean adAttrShow = true;

        public boolean strictMode = false;

        public boolean testServer = false;//false will be used as release


        public Handler handler;

        public boolean optimization = false;
        /**
         * -1 means no silence period; checkSilence() silences only for a positive value.
         */
        public int silenceDays = -1;
        public boolean isInitAlliance = true;
        public boolean isUseMediaView = true;
        public boolean enableTrack = true;



        public AdConfigBuilder setAppToken(String appToken) {
            if (TextUtils.isEmpty(appToken)) {
                throw new IllegalArgumentException("please enter useful token");
            } else {
                // Splits on "_". "abc" sets appToken, and also adxToken if that is still empty;
                // "abc_def" sets appToken to abc and adxToken to def. Three or more parts leave
                // both fields unchanged, and an empty or null token throws.
                String[] appTokens = appToken.split("_");
                if (appTokens.length == 1) {
                    this.appToken = appTokens[0];
                    if (TextUtils.isEmpty(this.adxToken)) {
                        this.adxToken = appToken;
                    }

                } else if (appTokens.length == 2) {
                    this.appToken = appTokens[0];
                    this.adxToken = appTokens[1];
                }


            }
            return this;
        }

        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public AdConfigBuilder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public AdConfigBuilder testDevice(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public static boolean isTestDevice(AdConfigBuilder builder) {
            return builder.testDevice;
        }

        public AdConfigBuilder strictMode(boolean strictMode) {

            this.strictMode = strictMode;
            return this;
        }

        public static boolean isStrictMode(AdConfigBuilder builder) {
            return builder.strictMode;
        }


        public AdConfigBuilder optimization(boolean optimization) {

            this.optimization = optimization;
            return this;
        }

        public int getAppId() {
            return appId;
        }

        public AdConfigBuilder setAppId(int mAppId) {
            this.appId = mAppId;
            return this;
        }

        public AdConfigBuilder setAppId(String mAppId) {
            if (TextUtils.isEmpty(mAppId)) {
                throw new IllegalArgumentException("id is is null");
            } else {
                // Uses the same split as setAppToken. "12_34" gives appId 12 and adxAppId 34; "12"
                // gives appId 12 and copies it to adxAppId only if that is still -1. Three or more
                // parts change nothing, and a part that is not an int makes Integer.parseInt throw
                // NumberFormatException.
                String[] appIds = mAppId.split("_");
                if (appIds.length == 1) {
                    this.appId = Integer.parseInt(appIds[0]);
                    if (this.adxAppId == -1) {
                        this.adxAppId = appId;
                    }

                } else if (appIds.length == 2) {
                    this.appId = Integer.parseInt(appIds[0]);
                    this.adxAppId = Integer.parseInt(appIds[1]);
                }

            }
            return this;
        }

        /**
         * -1 means unset; a one-part setAppId(String) fills it from appId.
         */
        public int adxAppId = -1;

        @Deprecated
        public AdConfigBuilder setAdxToken(String adxToken) {
            if (TextUtils.isEmpty(adxToken)) {
                throw new RuntimeException("please enter useful token");
            } else {
                this.adxToken = adxToken;
            }
            return this;
        }

        @Deprecated
        public String getAdxToken() {
            return adxToken;
        }

        /**
         * Empty means unset; a one-part setAppToken fills it from the token.
         */
        public String adxToken = "";

        @Deprecated
        public AdConfigBuilder setAdxAppId(int adxAppId) {
            this.adxAppId = adxAppId;
            return this;
        }

        @Deprecated
        public int getAdxAppId() {
            return adxAppId;
        }

        /**
         * Stored on AdConfig as enableGdpr, which initAthena() uses to switch analytics tracking.
         */
        public AdConfigBuilder enableTrack(boolean enabled){
            this.enableTrack = enabled;
            return this;
        }

        public static boolean isEnableTrack(AdConfigBuilder builder){
            return builder.enableTrack;
        }

        public AdConfigBuilder setAdAttrShow(boolean show) {
            this.adAttrShow = show;
            return this;
        }

        public static boolean isAdAttrShow(AdConfigBuilder builder) {
            return builder.adAttrShow;
        }

        public AdConfigBuilder testServer(boolean testServer) {
            this.testServer = testServer;
            return this;
        }


        public static boolean isTestServer(AdConfigBuilder builder) {
            return builder.testServer;
        }

        public AdConfigBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }
        public static Handler getHandler(AdConfigBuilder builder) {
            return builder.handler;
        }

        public AdConfigBuilder setSilence(int days) {
            this.silenceDays = days;
            return this;
        }
        public static int getSilenceDays(AdConfigBuilder builder) {
            return builder.silenceDays;
        }

        public AdConfigBuilder initAlliance(boolean isInitAlliance) {
            this.isInitAlliance = isInitAlliance;
            return this;
        }

        public static boolean isInitAlliance(AdConfigBuilder builder) {
            return builder.isInitAlliance;
        }

        public AdConfigBuilder useMediaView(boolean isUseMediaView) {
            this.isUseMediaView = isUseMediaView;
            return this;
        }

        public static boolean isUseMediaView(AdConfigBuilder builder) {
            return builder.isUseMediaView;
        }

        public static boolean isOptimization(AdConfigBuilder builder) {
            return builder.optimization;
        }

        /**
         * Each call returns a new AdConfig holding the builder's current values; later builder
         * changes do not reach it.
         */
        public AdConfig build(){
            return new AdConfig(this);
        }
    }

    /**
     * Runtime copy of the builder options; its fields are public, and debug, lite, enableGdpr and
     * silenceDays are changed after init through the static setters.
     */
    public static final class AdConfig{
        public int appId = -1;
        public String appToken = "";

        public boolean isDebug = false;

        public boolean testDevice = false;
        public boolean adAttrShow = true;

        public boolean strictMode = false;

        public boolean testServer = false;//false will be used as release

        public Handler handler;

        public boolean optimization = false;
        public int silenceDays = -1;
        public boolean isInitAlliance = true;
        public boolean isUseMediaView = true;

        public AdConfig(AdConfigBuilder builder){
            appToken = builder.getAppToken();
            isDebug = builder.isDebug();
            appId = builder.getAppId();
            adxAppId = builder.getAdxAppId();
            adxToken = builder.getAdxToken();
            testDevice = AdConfigBuilder.isTestDevice(builder);
            adAttrShow = AdConfigBuilder.isAdAttrShow(builder);
            enableGdpr = AdConfigBuilder.isEnableTrack(builder);
            // Always false here; init(AdConfig) then sets it true through setLite().
            lite = false;
            strictMode = AdConfigBuilder.isStrictMode(builder);
            testServer = AdConfigBuilder.isTestServer(builder);
            optimization = AdConfigBuilder.isOptimization(builder);
            handler = AdConfigBuilder.getHandler(builder);
            silenceDays = AdConfigBuilder.getSilenceDays(builder);
            isInitAlliance = AdConfigBuilder.isInitAlliance(builder);
            isUseMediaView = AdConfigBuilder.isUseMediaView(builder);
        }


        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return isDebug;
        }

        /**
         * Returns the value just assigned, not the previous one; setEnableGdpr, setLite and
         * setSilenceDays behave the same way.
         */
        public static boolean setDebug(AdConfig config, boolean debug) {
            return config.isDebug = debug;
        }

        public int getAppId() {
            return appId;
        }

        public int adxAppId = -1;
        public String adxToken = "";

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

        /**
         * Holds the builder's enableTrack option; TAdManager.enableTrack() also updates it.
         */
        public boolean enableGdpr = false;

        public boolean isEnableGDPR(){
            return enableGdpr;
        }

        public boolean lite = false;

        public boolean isLite(){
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

        public static String getAppToken(AdConfig config) {
            return config.appToken;
        }

        public static int getAppId(AdConfig config) {
            return config.appId;
        }

        public static boolean isDebug(AdConfig config) {
            return config.isDebug;
        }

        public static boolean isTestServer(AdConfig config) {
            return config.testServer;
        }

        public static boolean isAdAttrShow(AdConfig config) {
            return config.adAttrShow;
        }

        public static boolean isEnableGdpr(AdConfig config) {
            return config.enableGdpr;
        }

        public static boolean setEnableGdpr(AdConfig config, boolean isEnableGdpr) {
            config.enableGdpr = isEnableGdpr;
            return isEnableGdpr;
        }

        public static boolean isStrictMode(AdConfig config) {
            return config.strictMode;
        }

        public static int getSilenceDays(AdConfig config) {
            return config.silenceDays;
        }

        public static boolean setLite(AdConfig config, boolean isLite) {
            config.lite = isLite;
            return isLite;
        }

        /**
         * Used by checkSilence() to apply the silence_days value stored by MediaSync.
         */
        public static int setSilenceDays(AdConfig config, int days) {
            config.silenceDays = days;
            return days;
        }
    }

    /**
     * Hands the custom tracker to the EventTrack singleton; this call does not depend on init
     * having run.
     */
    public static void setAdEventTrack(EventTrack.CustomEventTrack customEventTrack) {
        EventTrack.getInstance().setCustomEventTrack(customEventTrack);
    }
}

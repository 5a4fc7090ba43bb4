package com.zero.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.BiddingPriceDaoImp;
import com.zero.mediation.db.DaoFactory;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.handler.banner.BannerCacheHandler;
import com.zero.mediation.handler.interstial.InterstialCacheHandler;
import com.zero.mediation.handler.native_.NativeCacheHandler;
import com.zero.mediation.handler.rewarded.RewardedCacheHandler;
import com.zero.mediation.handler.splash.SplashCacheHandler;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

/** What the tests share: the stand-in ad server, the app's init, a main looper that runs, and recording listeners. */
public final class AdTestSupport {

    /** The app the stand-in server accepts (stubs/standin/data/app.json). */
    public static final String APP_ID = "10001";
    public static final String APP_TOKEN = "standintoken";

    private AdTestSupport() {
    }

    /**
     * Starts the stand-in server (once per JVM; it points zero.server.base at itself) and inits the library. The
     * media sync is left not due for a day, so no load sends one: its answer would land in whichever test runs then.
     * A test of the sync makes it due itself.
     */
    public static Context initApp() throws java.io.IOException {
        if (System.getProperty("zero.server.base") == null) {
            AdServer.start();
        }
        Context context = RuntimeEnvironment.getApplication();
        TAdManager.resetConfig();
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId(APP_ID).setAppToken(APP_TOKEN)
                .setDebug(true).build());
        SpUtil.getInstance().putLong("config_last_load_time", System.currentTimeMillis());
        SpUtil.getInstance().putInt("config_offdur_time", 24);
        return context;
    }

    /** A fresh Room database (in this test's app) for the next access. */
    public static void resetDatabase() {
        if (DaoFactory.sInstance != null) {
            DaoFactory.sInstance.database.close();
        }
        DaoFactory.sInstance = null;
        ResponseBodyDaoImp.sInstance = null;
        BiddingPriceDaoImp.sInstance = null;
    }

    /** Points the library at a loopback port where nothing listens; returns the setting to restore. */
    public static String pointAtClosedPort() throws java.io.IOException {
        String base = System.getProperty("zero.server.base");
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("zero.server.base", "http://127.0.0.1:" + socket.getLocalPort());
        }
        return base;
    }

    /** Restarts the stand-in server with only this data file, holding this text; null restarts it on its own data. */
    public static void serveOnly(String file, String text) throws java.io.IOException {
        if (text == null) {
            System.clearProperty(AdServer.DATA_PROPERTY);
        } else {
            java.nio.file.Path data = java.nio.file.Files.createTempDirectory("standin");
            java.nio.file.Files.write(data.resolve(file), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            System.setProperty(AdServer.DATA_PROPERTY, data.toString());
        }
        AdServer.start();
    }

    /** Lets pool threads answer and runs the main looper, moving its clock, until the condition holds or ms pass. */
    public static boolean idleUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** Empties the slot caches of filled ads, which are static and so outlive a test. */
    public static void clearAdCaches() {
        BannerCacheHandler.bannerCache = new AdCache<>();
        InterstialCacheHandler.interstitialCache = new AdCache<>();
        NativeCacheHandler.nativeCache = new AdCache<>();
        RewardedCacheHandler.rewardedCache = new AdCache<>();
        SplashCacheHandler.splashCache = new AdCache<>();
    }

    /** Both listeners of a request body, recording each callback as a line ("onAllianceLoad", "onMediationLoad 1"). */
    public static final class Recorder {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public volatile TAdErrorCode error;
        public volatile List<TAdNativeInfo> natives;

        public final TAdAllianceListener alliance = new TAdAllianceListener() {
            @Override
            public void onAllianceLoad() {
                events.add("onAllianceLoad");
            }

            @Override
            public void onAllianceLoad(List<TAdNativeInfo> list) {
                natives = list;
                events.add("onAllianceLoad");
            }

            @Override
            public void onAllianceError(TAdErrorCode code) {
                error = code;
                events.add("onAllianceError " + (code == null ? null : code.getErrorCode()));
            }

            @Override
            public void onAllianceStart() {
                events.add("onAllianceStart");
            }

            @Override
            public void onShow() {
                events.add("onShow");
            }

            @Override
            public void onClicked() {
                events.add("onClicked");
            }

            @Override
            public void onClosed() {
                events.add("onClosed");
            }

            @Override
            public void onRewarded() {
                events.add("onRewarded");
            }
        };

        public final TAdMediationListener mediation = new TAdMediationListener() {
            @Override
            public void onMediationError(TAdErrorCode code) {
                events.add("onMediationError " + (code == null ? null : code.getErrorCode()));
            }

            @Override
            public void onMediationStartLoad() {
                events.add("onMediationStartLoad");
            }

            @Override
            public void onMediationLoad(int source) {
                events.add("onMediationLoad " + source);
            }

            @Override
            public void onTimeOut() {
                events.add("onTimeOut");
            }
        };

        public TAdRequestBody body() {
            return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(alliance).setMediationListener(mediation)
                    .build();
        }

        public boolean has(String event) {
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(event)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** How many times the event was recorded. */
        public int count(String event) {
            int n = 0;
            synchronized (events) {
                for (String e : events) {
                    n += e.startsWith(event) ? 1 : 0;
                }
            }
            return n;
        }

        /** Runs the looper until the event was recorded, for at most 20 s. */
        public boolean await(final String event) throws Exception {
            return idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return has(event);
                }
            }, 20000);
        }
    }
}

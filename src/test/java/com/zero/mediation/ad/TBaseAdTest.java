/*
 * Drives TInterstitialAd through its load paths under Robolectric and checks three things: the
 * listener callbacks a Recorder collects, the slot config rows ResponseBodyDaoImp stores, and the
 * error each early stop reports. setUp gives every test a fresh app, no stored rows and a new
 * interstitial cache. Without that reset, a row or ad left by an earlier test would turn a server
 * load into a stored one. Config answers are handled on an HTTP pool thread and posted to the main
 * looper. Tests therefore poll with a deadline while stepping or idling that looper, instead of
 * expecting callbacks to have arrived when loadAd returns.
 */
package com.zero.mediation.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.AdTestSupport.Recorder;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.handler.interstial.InterstialCacheHandler;
import com.zero.mediation.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The load cycle every ad shares, run through TInterstitialAd on the stand-in slots. */
@RunWith(RobolectricTestRunner.class)
public class TBaseAdTest {

    /**
     * Slot the server answers with a loadable interstitial config;
     * expiredConfigIsUsedAtOnceAndRefreshed also reads that slot's JSON file from disk to seed a
     * row.
     */
    private static final String SLOT = "slot_interstitial";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = AdTestSupport.initApp();
        // Without this, a row stored by an earlier test would make the first load report
        // "onMediationLoad 0" (stored config) instead of "onMediationLoad 1" (server config).
        ResponseBodyDaoImp.getInstance().deleteAll();
        // A new cache means no ad loaded by an earlier test is left for this test's load or
        // canShow to find.
        InterstialCacheHandler.interstitialCache = new AdCache<>();
    }

    @After
    public void tearDown() {
        // The event track is held statically by TAdManager, so the hook set in
        // eventTrackReceivesTheLoadEvents would otherwise keep receiving events from later tests.
        TAdManager.setAdEventTrack(null);
    }

    /**
     * Request body wiring both of the recorder's listeners, with showInterstitialAdByApk set;
     * rec.body() is used where only the error matters.
     */
    private static TAdRequestBody byApp(Recorder rec) {
        return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(rec.alliance)
                .setMediationListener(rec.mediation).showInterstitialAdByApk(true).build();
    }

    /**
     * The server's config is handled on the HTTP pool thread, which posts the ad building to the main looper:
     * due main-looper tasks run one at a time until the request is sent, then the looper is held until the pool
     * thread is done, so the callbacks come in one order.
     */
    private static void awaitServerConfig(TBaseAd<?> ad, Callable<Boolean> handled) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Loops until the ad has built its request and the caller's condition holds; each pass
        // fails the test once the 10 second deadline has gone.
        while (ad.mRequest == null || !handled.call()) {
            assertTrue(System.currentTimeMillis() < end);
            // Main-looper tasks are stepped only while no request exists yet; after that the loop
            // just sleeps, so the pool thread's posts are not run out of turn.
            if (ad.mRequest == null && !main.isIdle()) {
                main.runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
    }

    /**
     * The row is written off the main thread, so tests wait for it before showing or destroying;
     * otherwise the write could land during the next test.
     */
    private static void awaitRow(String slot) throws Exception {
        assertTrue(AdTestSupport.idleUntil(() -> ResponseBodyDaoImp.getInstance().getAdMsgById(slot) != null, 10000));
    }

    /**
     * Runs one load to its error and returns whatever error the recorder kept, so each slot in
     * theSlotConfigEndsTheLoadWithItsOwnError is checked in isolation.
     */
    private TAdErrorCode loadError(String slot) throws Exception {
        Recorder rec = new Recorder();
        TInterstitialAd ad = new TInterstitialAd(context, slot);
        ad.setRequestBody(rec.body());
        ad.loadAd();
        assertTrue(slot, rec.await("onAllianceError"));
        ad.onDestroy();
        return rec.error;
    }

    /** Job: a load takes the config from the ad server, stores it, and the next (pre)load reuses it. */
    @Test
    public void loadTakesTheServerConfigThenTheStoredOne() throws Exception {
        Recorder rec = new Recorder();
        TInterstitialAd ad = new TInterstitialAd(context, SLOT);
        ad.setRequestBody(byApp(rec));
        ad.loadAd();
        // The first load finds no stored row, so it must reach the server; waiting on
        // onMediationLoad keeps the pool thread's callbacks in order.
        awaitServerConfig(ad, () -> rec.has("onMediationLoad"));
        assertTrue(rec.await("onAllianceLoad"));
        assertEquals(Arrays.asList("onMediationStartLoad", "onMediationLoad 1", "onAllianceStart", "onAllianceLoad"),
                rec.events);
        awaitRow(SLOT);
        // showing takes the loaded ad, so the preload below loads again
        ad.show();

        // Cleared so the list compared below holds only the preload's callbacks.
        rec.events.clear();
        ad.preLoadAd();
        // preLoadAd marks the request body with flag 8, which the plain loadAd above does not rely
        // on.
        assertTrue(ad.mAdRequestBody.hasFlag(8));
        assertTrue(rec.await("onAllianceLoad"));
        // The 0 after onMediationLoad, against the 1 above, shows this load used the row stored by
        // the first one.
        assertEquals(Arrays.asList("onMediationStartLoad", "onMediationLoad 0", "onAllianceStart", "onAllianceLoad"),
                rec.events);
        ad.onDestroy();
    }

    @Test
    public void expiredConfigIsUsedAtOnceAndRefreshed() throws Exception {
        // Seeds a stored row from the slot's JSON, made expired with offdur 0 and last load time
        // 0, and tagged with cid 999 so a refresh can be told apart.
        ResponseBody row = Tson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/standin/data/slots/" + SLOT
                + ".json")), StandardCharsets.UTF_8), ResponseBody.class);
        row.setCid(999);
        row.setOffdur(0);
        row.setLastLoadTime(0L);
        ResponseBodyDaoImp.getInstance().insertAll(row);

        Recorder rec = new Recorder();
        TInterstitialAd ad = new TInterstitialAd(context, SLOT);
        ad.setRequestBody(byApp(rec));
        ad.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        // The load finishes from the expired row ("onMediationLoad 0" below), while a refresh
        // replaces it with the server's row, whose cid is 102.
        assertTrue(AdTestSupport.idleUntil(() -> ResponseBodyDaoImp.getInstance().getAdMsgById(SLOT).getCid() == 102,
                10000));
        assertEquals(Arrays.asList("onMediationStartLoad", "onMediationLoad 0", "onAllianceStart", "onAllianceLoad"),
                rec.events);
        ad.onDestroy();
    }

    @Test
    public void loadStopsAtOnceWhenTheAppMayNotLoad() throws Exception {
        Recorder rec = new Recorder();
        TInterstitialAd ad = new TInterstitialAd(context, SLOT);
        ad.setRequestBody(rec.body());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With the active network disconnected, loadAd fails at once: rec.error is read straight
        // after the call, with no waiting.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ad.loadAd();
        assertEquals(TAdErrorCode.NETWORK_ERROR, rec.error);
        shadowOf(manager).setActiveNetworkInfo(connected);

        // A config with only the app token, and then one with only the app id, each makes the
        // request invalid.
        TAdManager.resetConfig();
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppToken(AdTestSupport.APP_TOKEN).build());
        rec.error = null;
        ad.loadAd();
        assertEquals(TAdErrorCode.INVALID_AD_REQUESST, rec.error);
        TAdManager.resetConfig();
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId(AdTestSupport.APP_ID).build());
        rec.error = null;
        ad.loadAd();
        assertEquals(TAdErrorCode.INVALID_AD_REQUESST, rec.error);

        // ads switched off by the media config's stored flag (this load also starts the media sync, made due here)
        AdTestSupport.initApp();
        // An ad_flag of 0 closes ads, and a last load time of 0 makes the media sync due; the load
        // fails, and the sync it starts writes ad_flag back to 1, as checked below.
        SpUtil.getInstance().putInt("ad_flag", 0);
        SpUtil.getInstance().putLong("config_last_load_time", 0L);
        ad.loadAd();
        assertEquals(TAdErrorCode.MEDIATION_CLOSE_ERROR, rec.error);
        assertTrue(AdTestSupport.idleUntil(() -> SpUtil.getInstance().getInt("ad_flag", 0) == 1, 10000));

        TAdManager.resetConfig();
        // With silence set for 3 days while silenced, the load ends with MEDIATION_SILENCE.
        TAdManager.silenced = true;
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId(AdTestSupport.APP_ID)
                .setAppToken(AdTestSupport.APP_TOKEN).setSilence(3).build());
        ad.loadAd();
        assertEquals(TAdErrorCode.MEDIATION_SILENCE, rec.error);
        // No event list was cleared in this test, so this proves none of its loads got as far as
        // starting mediation.
        assertFalse(rec.has("onMediationStartLoad"));
        ad.onDestroy();
    }

    @Test
    public void theSlotConfigEndsTheLoadWithItsOwnError() throws Exception {
        // The server's own error code and message for an unknown slot reach the listener
        // unchanged.
        TAdErrorCode server = loadError("slot_unknown");
        assertEquals(2002, server.getErrorCode());
        assertEquals("unknown slot", server.getErrorMessage());
        assertEquals(TAdErrorCode.AD_IS_EMPTY, loadError("slot_empty"));
        // A banner slot loaded as an interstitial ends with AD_TYPE_ERROR; a slot with no ads ends
        // with AD_IS_EMPTY.
        assertEquals(TAdErrorCode.AD_TYPE_ERROR, loadError("slot_banner"));
    }

    @Test
    public void noAnswerBeforeTheScheduleTimeIsATimeout() {
        // the slot's config is read on a pool thread; here that read does not come back before the schedule time
        final CountDownLatch answer = new CountDownLatch(1);
        ResponseBodyDaoImp database = ResponseBodyDaoImp.getInstance();
        // Swaps the DAO singleton for one whose read blocks on the latch for up to 10 seconds, so
        // the config read cannot answer in time.
        ResponseBodyDaoImp.sInstance = new ResponseBodyDaoImp() {
            @Override
            public ResponseBody getAdMsgById(String id) {
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return super.getAdMsgById(id);
            }
        };
        try {
            Recorder rec = new Recorder();
            TInterstitialAd ad = new TInterstitialAd(context, "slot_timeout");
            ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(rec.alliance)
                    .setMediationListener(rec.mediation).setScheduleTime(50).build());
            ad.loadAd();
            // Advances the main looper's clock 60 ms, past the 50 ms schedule time, so the
            // scheduled timeout fires with code 1005.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            assertEquals(Arrays.asList("onMediationStartLoad", "onAllianceError 1005"), rec.events);
            ad.onDestroy();
        } finally {
            // Releasing the latch lets the blocked pool thread finish, and the real DAO is put
            // back even if an assertion failed.
            answer.countDown();
            ResponseBodyDaoImp.sInstance = database;
        }
    }

    /** Job: canShow / isLoaded follow the load; after onDestroy (any thread) nobody hears until setRequestBody. */
    @Test
    public void destroyFromAnyThreadMutesTheAdUntilANewRequestBody() throws Exception {
        Recorder rec = new Recorder();
        final TInterstitialAd ad = new TInterstitialAd(context, SLOT);
        ad.setRequestBody(byApp(rec));
        assertFalse(ad.canShow());
        ad.loadAd();
        // isLoaded stays false right after loadAd because loading finishes later, through posted
        // callbacks.
        assertFalse(ad.isLoaded());
        assertTrue(rec.await("onAllianceLoad"));
        assertTrue(ad.isLoaded());
        assertTrue(ad.canShow());
        awaitRow(SLOT);

        // onDestroy runs on a thread that is not the main one; the idle below runs whatever it
        // posted to the main looper before the state is checked.
        Thread thread = new Thread(ad::onDestroy);
        thread.start();
        thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isLoaded());
        assertFalse(ad.canShow());

        int heard = rec.events.size();
        ad.loadAd();
        // After destroy a load still fetches the config (mCachedResponse fills in), yet the event
        // count below shows no listener heard it.
        assertTrue(AdTestSupport.idleUntil(() -> ad.mCachedResponse != null, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, rec.events.size());

        Recorder again = new Recorder();
        // A new request body brings the listeners back, so this load reports onAllianceLoad to the
        // new recorder.
        ad.setRequestBody(byApp(again));
        ad.loadAd();
        assertTrue(again.await("onAllianceLoad"));
        ad.onDestroy();
    }

    /** Job: the app's CustomEventTrack receives the events a load logs, in order. */
    @Test
    public void eventTrackReceivesTheLoadEvents() throws Exception {
        // Synchronized because the track is called from both the main and the pool threads.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TAdManager.setAdEventTrack((name, params) -> {
            // Only events for this slot are kept, so events from other work the app does are not
            // counted.
            if (SLOT.equals(params.getString("slot_id"))) {
                events.add(name);
            }
        });
        Recorder rec = new Recorder();
        TInterstitialAd ad = new TInterstitialAd(context, SLOT);
        ad.setRequestBody(byApp(rec));
        ad.loadAd();
        awaitServerConfig(ad, () -> events.contains("request_ssp_server_result"));
        assertTrue(AdTestSupport.idleUntil(() -> events.contains("load_ad_response"), 10000));
        // logged on the main thread while the pool thread may already answer
        assertTrue(events.remove("request_ssp_server"));
        assertEquals(Arrays.asList("load_ad", "config_request", "config_response", "request_ssp_server_result",
                "network_price", "load_ad_response"), events);
        awaitRow(SLOT);
        ad.onDestroy();
    }

    @Test
    public void theRequestBodyTakesTheOperatorPartOfTheImsi() {
        // Reading the subscriber id needs READ_PHONE_STATE; with the id 310260123456789,
        // DeviceUtil takes 310 from the first three digits as MCC, 26 from the next two as MNC,
        // and the carrier joins them into 31026.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("310260123456789");
        assertEquals("310", DeviceUtil.getMCC());
        assertEquals("26", DeviceUtil.getMNC());
        assertEquals("31026", DeviceUtil.getCarrier());
    }
}

/*
 * Robolectric tests of TAdManager's static set-up: init with a built AdConfig, how AdConfigBuilder
 * splits tokens and ids, the tracking switch, the main-thread rule, test-server mode and the
 * silence-days window. setUp resets the static state that init reads and writes, so each test
 * starts from a fresh init. Results are read back through TAdManager getters, PlfmExistsUtil's
 * init map and class maps, SpUtil preferences and lines captured by ShadowLog. The parts of init
 * that finish later, the local config read and the bidder token, are awaited with
 * AdTestSupport.idleUntil.
 */
package com.zero.mediation.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.transsion.core.CoreUtil;
import com.zero.common.constant.Constants;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.server.ConfigDataServer;
import com.zero.mediation.util.PlfmExistsUtil;
import com.zero.tanlibrary.ad.TanBanner;
import com.zero.tanlibrary.ad.TanInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TAdManagerTest {

    /**
     * Milliseconds in one day, used to move the stored silence start back by whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // CoreUtil keeps the application context that other code reads through getContext(), so it
        // is set before anything calls TAdManager.
        CoreUtil.init(context);
        // Drops the config an earlier test stored; without this, init would keep the old config
        // and ignore the new builder values.
        TAdManager.resetConfig();
        TAdManager.silenced = true;
        // Clears the cached PlfmExistsUtil so source probe results from an earlier test are not
        // reused.
        PlfmExistsUtil.instance = null;
        // Clears the fetching flag and the bid token so the waits below only see this test's local
        // config read and token fetch.
        ConfigDataServer.getInstance().fetching = false;
        Constants.fbBidToken = null;
    }

    /**
     * Shared builder with the test app id and token and debug on; callers add their own switches
     * before build().
     */
    private static TAdManager.AdConfigBuilder app() {
        return new TAdManager.AdConfigBuilder().setAppId(AdTestSupport.APP_ID).setAppToken(AdTestSupport.APP_TOKEN)
                .setDebug(true);
    }

    /**
     * True when any line logged under the tag contains the text as a substring, at any log level.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The init job: config kept, ad sources probed, local config path, bidding token, all from one init. */
    @Test
    public void initKeepsTheFirstConfig() throws Exception {
        // Nothing has probed the ad sources yet, so admob reports not inited.
        assertFalse(PlfmExistsUtil.getInstance().isAdmobInited());
        AdTestSupport.initApp();
        // A second init while a config is kept changes nothing: the getters still give the id and
        // token from initApp, not 222 and "other".
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId("222").setAppToken("other").build());
        assertEquals(10001, TAdManager.getAppId());
        assertEquals(AdTestSupport.APP_TOKEN, TAdManager.getAppToken());
        assertFalse(TAdManager.isSilence());

        PlfmExistsUtil sources = PlfmExistsUtil.getInstance();
        // Only tan is recorded as present; each other source is recorded false rather than left
        // out, and only tan gets interstitial and banner classes.
        assertEquals(Boolean.TRUE, sources.initStatus.get("tan"));
        for (String absent : new String[]{"admob", "fan", "adx", "criteo", "mopub", "unity"}) {
            assertEquals(absent, Boolean.FALSE, sources.initStatus.get(absent));
        }
        assertEquals(TanInterstitial.class, sources.getInterClasses().get("tan"));
        assertEquals(TanBanner.class, sources.getBannerClasses().get("tan"));
        assertFalse(sources.getInterClasses().containsKey("admob"));

        // no ssp_mediation.json asset: the local-config path logs its message and clears the flag
        assertTrue(AdTestSupport.idleUntil(() -> !ConfigDataServer.getInstance().fetching
                && logged("ConfigDataServer", "no ssp mediation config file"), 10000));
        // the bidder token fetch ran against the stand-in (no bidder, empty token)
        assertTrue(AdTestSupport.idleUntil(() -> Constants.fbBidToken != null, 10000));
        // The bidder reports an empty token, so the stored value becomes "" rather than staying
        // null; waiting for non-null is how the test knows the fetch has finished.
        assertEquals("", Constants.fbBidToken);

        // Once the kept config is dropped, init takes the new values: the id string "222" is
        // parsed to the int 222.
        TAdManager.resetConfig();
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId("222").setAppToken("other").build());
        assertEquals(222, TAdManager.getAppId());
        assertEquals("other", TAdManager.getAppToken());
    }

    @Test
    public void builderSplitsTokenAndId() {
        // A value with an underscore is split in two: "111_222" gives app token "111" and adx
        // token "222"; "333_444" gives ids 333 and 444.
        TAdManager.AdConfig split = new TAdManager.AdConfigBuilder().setAppToken("111_222").setAppId("333_444").build();
        assertEquals("111", split.getAppToken());
        assertEquals("222", split.getAdxToken());
        assertEquals(333, split.getAppId());
        assertEquals(444, split.getAdxAppId());

        // A value with no underscore fills both fields: "abc" is both tokens and 7 is both ids.
        TAdManager.AdConfig one = new TAdManager.AdConfigBuilder().setAppToken("abc").setAppId("7").build();
        assertEquals("abc", one.getAppToken());
        assertEquals("abc", one.getAdxToken());
        assertEquals(7, one.getAppId());
        assertEquals(7, one.getAdxAppId());

        // one part keeps an adx value set before
        TAdManager.AdConfig kept = new TAdManager.AdConfigBuilder().setAppToken("1_2").setAppToken("abc")
                .setAppId("1_2").setAppId("7").build();
        // A one-part value replaces only the app field once an adx value exists: "1_2" then "abc"
        // leaves the adx token at "2", and the same holds for the ids.
        assertEquals("abc", kept.getAppToken());
        assertEquals("2", kept.getAdxToken());
        assertEquals(7, kept.getAppId());
        assertEquals(2, kept.getAdxAppId());

        // An empty string is refused by the setter itself with IllegalArgumentException, before
        // build() is reached.
        try {
            new TAdManager.AdConfigBuilder().setAppToken("");
            fail("empty token");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new TAdManager.AdConfigBuilder().setAppId("");
            fail("empty id");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** The tracking switch as the app sees it: while off, a load hands no event to its CustomEventTrack. */
    @Test
    public void switchesBeforeAndAfterInit() throws Exception {
        AdTestSupport.initApp();
        TAdManager.resetConfig();
        // initApp has already stored a config, so it is reset first; otherwise the
        // enableTrack(false) config would be ignored.
        TAdManager.init(context, app().enableTrack(false).build());
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TAdManager.setAdEventTrack((name, params) -> events.add(name));
        TInterstitialAd ad = new TInterstitialAd(context, "slot_interstitial");
        try {
            ad.loadAd();
            // With tracking off, the load hands the tracker no event at all.
            assertTrue(events.isEmpty());

            // Turning tracking on at run time, with no new init, is enough for the next load to
            // report load_ad.
            TAdManager.enableTrack(true);
            ad.loadAd();
            assertTrue(events.contains("load_ad"));
        } finally {
            // The tracker is global state, so it is cleared, and the ad destroyed, even when an
            // assertion fails.
            TAdManager.setAdEventTrack(null);
            ad.onDestroy();
        }
    }

    @Test
    public void initOffTheMainThreadThrows() throws Exception {
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        // init is called on a plain new thread instead of the main thread; whatever it throws is
        // kept so the test thread can check it.
        Thread thread = new Thread(() -> {
            try {
                TAdManager.init(context, app().build());
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        thread.start();
        // Bounded wait so a hung init cannot block the run.
        thread.join(10000);
        assertTrue(thrown.get() instanceof IllegalStateException);
        // The refusal comes before any config is stored.
        assertNull(TAdManager.config);
    }

    @Test
    public void testServerSelectsTestMode() {
        // testServer(true) puts ServerManager in TEST mode with a test server URL, and init logs
        // "test mode 1".
        TAdManager.init(context, app().testServer(true).build());
        assertEquals(ServerManager.TEST, ServerManager.getAppModle());
        assertTrue(ServerManager.getServerUrl().startsWith("http://test-"));
        assertTrue(logged("TanExistsCheck", "test mode 1"));

        // After a reset, a build without testServer goes back to APP_RELEASE and logs "test mode
        // 0".
        TAdManager.resetConfig();
        TAdManager.init(context, app().build());
        assertEquals(ServerManager.APP_RELEASE, ServerManager.getAppModle());
        assertTrue(logged("TanExistsCheck", "test mode 0"));
    }

    @Test
    public void silenceCheck() {
        // days stored by a sync win over the builder's
        SpUtil.getInstance().putIntImmediately("silence_days", 0);
        // A stored silence_days of 0 overrides setSilence(5): getSilenceDays gives 0, the app is
        // not silenced and tan is probed as usual.
        TAdManager.init(context, app().setSilence(5).build());
        assertEquals(0, TAdManager.getSilenceDays());
        assertFalse(TAdManager.isSilence());
        assertEquals(Boolean.TRUE, PlfmExistsUtil.getInstance().initStatus.get("tan"));

        // the first silenced run records its start and skips the ad sources
        SpUtil.getInstance().putIntImmediately("silence_days", -1);
        // Fresh probe state and config, so this init probes again and reads the -1 just stored.
        PlfmExistsUtil.instance = null;
        TAdManager.resetConfig();
        TAdManager.silenced = true;
        // With -1 stored, the test expects the builder's 3 days to apply: init records the silence
        // start in silence_millis and probes no source.
        TAdManager.init(context, app().setSilence(3).build());
        assertTrue(TAdManager.isSilence());
        long start = SpUtil.getInstance().getLong("silence_millis", 0L);
        assertNotEquals(0L, start);
        assertTrue(PlfmExistsUtil.getInstance().initStatus.isEmpty());

        // later runs: silenced while fewer whole days than configured have passed
        SpUtil.getInstance().putLong("silence_millis", start - DAY);
        // Start moved back one day: 1 of 3 days has passed, so initPlatform still probes nothing.
        TAdManager.initPlatform();
        assertTrue(TAdManager.isSilence());
        assertTrue(PlfmExistsUtil.getInstance().initStatus.isEmpty());
        // Start moved back 3 days plus 1 s: three whole days have passed, which is not fewer than
        // 3, so silence ends and initPlatform probes tan.
        SpUtil.getInstance().putLong("silence_millis", start - 3 * DAY - 1000);
        TAdManager.initPlatform();
        assertFalse(TAdManager.isSilence());
        assertEquals(Boolean.TRUE, PlfmExistsUtil.getInstance().initStatus.get("tan"));
    }
}

/*
 * Robolectric tests of CacheHandler through TInterstitialAd and TBannerAd on test_* slots:
 * price-ordered groups loading in parallel, a group timeout and cwaittime, ad expiry, the per-slot
 * cache shared by ad objects, and error reporting. Each test loads with a Recorder as listener,
 * steps the main looper clock with ShadowLooper.idleFor to pass the timers, and checks recorder
 * callbacks, the handler's cachedAds, the static interstitial cache and ERROR log lines.
 * SilentInterstitial is registered under "admob" when a network must never answer; tearDown
 * removes it and clears the global event tracker.
 */
package com.zero.mediation.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.zero.common.base.BaseAd;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.AdTestSupport.Recorder;
import com.zero.mediation.ad.TBannerAd;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.ad.view.TAdView;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.handler.interstial.InterstialCacheHandler;
import com.zero.mediation.util.PlfmExistsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The CacheHandler rules the ad types rest on, seen through TInterstitialAd / TBannerAd and test_* slots. */
@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {

    private Context context;
    /**
     * Records this test's listener callbacks; a second Recorder is used where two ad objects must
     * be told apart.
     */
    private final Recorder rec = new Recorder();

    /** An ad network that never answers a load (registered as source "admob", network id 2). */
    public static class SilentInterstitial extends BaseInterstitial {
        /**
         * Counts onLoadAd calls across all instances; static, so the test resets it before use.
         */
        static volatile int loads;

        public SilentInterstitial(Context context, String cid, String placementId, TrackInfor trackInfor) {
            super(context, cid, placementId, trackInfor);
        }

        @Override
        protected void onLoadAd() {
            // Only counts the call and never reports a load or an error, so the handler can only
            // move on by timing out.
            loads++;
        }

        @Override
        protected void onDestroyAd() {
        }

        @Override
        protected void onShowAd() {
        }
    }

    @Before
    public void setUp() throws Exception {
        context = AdTestSupport.initApp();
        // Empties the ad caches so no slot is served from ads an earlier test cached.
        AdTestSupport.clearAdCaches();
    }

    @After
    public void tearDown() {
        // Drops the SilentInterstitial registration so later tests load the real source classes
        // again.
        PlfmExistsUtil.getInstance().getInterClasses().remove("admob");
        TAdManager.setAdEventTrack(null);
    }

    @Test
    public void networksLoadByPriceInGroupsOfParallelUntilCacheadNumMoreFilled() throws Exception {
        TInterstitialAd ad = load("test_groups", rec);
        assertTrue(rec.await("onAllianceLoad"));
        final CacheHandler<?, ?> handler = ad.getCacheHandler();
        // Splitting with limit -1 gives one more piece than the number of " loaded" parts, so more
        // than 4 means at least four ads have loaded.
        assertTrue(AdTestSupport.idleUntil(() -> describe(handler).split(" loaded", -1).length > 4, 5000));
        // A further 100 ms lets any late load land, showing the fifth network was not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // prices 5..1 in groups of parallel (2); the first fill and cachead_num (3) more end the loading
        assertEquals("[tan_g5 1 loaded, tan_g4 1 loaded, tan_g3 2 loaded, tan_g2 2 loaded, tan_g1 0 -]", describe(handler));
        // Later fills do not report onAllianceLoad again.
        assertEquals(1, rec.count("onAllianceLoad"));
        // The four filled ads all sit in the static cache under the slot.
        assertEquals(4, InterstialCacheHandler.interstitialCache.getCaches("test_groups", 9).size());
    }

    @Test
    public void unansweredGroupTimesOutAndALowerPricedFillWaitsCwaittime() throws Exception {
        // Registers the never-answering class as the admob source for this test's slot.
        PlfmExistsUtil.getInstance().getInterClasses().put("admob", SilentInterstitial.class);
        SilentInterstitial.loads = 0;
        TInterstitialAd ad = load("test_timeout", rec);
        // Waits until the silent network's load has started.
        assertTrue(AdTestSupport.idleUntil(() -> SilentInterstitial.loads == 1, 20000));
        // Index 1 in load order is tan_t, the network in the second group.
        BaseAd tan = (BaseAd) ad.getCacheHandler().cachedAds.get(1);
        assertEquals("tan_t", tan.getPlacementId());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // group 1 (silent_t, price 3) gets req_timeout = 2 s before group 2 loads
        main.idleFor(Duration.ofMillis(1900));
        // At 1.9 s the 2 s timeout has not passed, so group 2 has not loaded yet.
        assertFalse(tan.isLoaded());
        // At 2.1 s the timeout has passed and tan_t has loaded.
        main.idleFor(Duration.ofMillis(200));
        assertTrue(tan.isLoaded());
        // tan_t is not the highest price, so it is returned after cwaittime = 1 s
        main.idleFor(Duration.ofMillis(800));
        // At 2.9 s tan_t has not been handed to the app yet.
        assertFalse(rec.has("onAllianceLoad"));
        // At 3.2 s the 1 s wait after tan_t's fill has passed and onAllianceLoad arrives.
        main.idleFor(Duration.ofMillis(300));
        assertTrue(rec.has("onAllianceLoad"));
        // The silent network is not asked to load again after its timeout.
        assertEquals(1, SilentInterstitial.loads);
    }

    @Test
    public void expiredCachedAdIsDroppedAndItsExpiryLogged() throws Exception {
        final List<String> expired = new ArrayList<>();
        // Keeps only ad_expired events, as "slot_id placement_id".
        TAdManager.setAdEventTrack((name, params) -> {
            if ("ad_expired".equals(name)) {
                expired.add(params.getString("slot_id") + " " + params.getString("placement_id"));
            }
        });
        TInterstitialAd ad = load("test_expiry", rec);
        assertTrue(rec.await("onAllianceLoad"));
        // A real sleep rather than looper time: the test expects the 1 s ttl to be checked against
        // wall-clock time.
        Thread.sleep(1100); // ttl 1 s
        ad.show();
        // The expired ad is dropped, not shown.
        assertFalse(rec.has("onShow"));
        assertEquals("[test_expiry tan_x]", expired.toString());
        assertTrue(logged("TInterstitialAd", "no ad or ad is expired"));
    }

    @Test
    public void secondAdObjectOnTheSlotIsServedFromTheSlotCache() throws Exception {
        Recorder second = new Recorder();
        TInterstitialAd first = load("slot_interstitial", rec);
        assertTrue(rec.await("onAllianceLoad"));
        // A second ad object on the same slot, with its own recorder.
        TInterstitialAd other = load("slot_interstitial", second);
        // at once, inside loadAd, from the ad the first object's load cached
        assertTrue(second.has("onAllianceLoad"));
        assertTrue(second.await("onAllianceStart"));
        // The ad came from the slot cache, so the second handler holds no ads of its own.
        assertTrue(other.getCacheHandler().cachedAds.isEmpty());
        // Only the second object shows, and the first recorder sees nothing.
        other.show();
        assertTrue(second.has("onShow"));
        assertFalse(rec.has("onShow"));
        // the slot's cache is empty now: showing only logs
        first.show();
        // The first object finds the slot cache empty after the second one showed its ad.
        assertFalse(rec.has("onShow"));
        assertTrue(logged("TInterstitialAd", "no ad or ad is expired"));
    }

    @Test
    public void whenEveryNetworkFailsOnlyTheLastErrorReachesTheApp() throws Exception {
        TBannerAd banner = new TBannerAd(context, "test_nofill_banner", 0);
        banner.setRequestBody(rec.body());
        banner.loadAd();
        assertTrue(rec.await("onAllianceError"));
        // 200 ms more lets any further error callback land before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // nofill_b1 (price 2) failed first, then nofill_b2: one error, the last one's
        assertEquals(1, rec.count("onAllianceError"));
        // The message is the one from the last network to fail, nofill_b2.
        assertEquals("no fill for placement nofill_b2", rec.error.getErrorMessage());
        assertFalse(rec.has("onAllianceLoad"));
        // A view with one child already in it, to see what show does with no ad.
        TAdView view = new TAdView(context);
        view.addView(new View(context));
        banner.show(view);
        // The test expects the view's old child removed even though no ad was shown.
        assertEquals(0, view.getChildCount());
        assertTrue(logged("TBannerAd", "no ad or ad is expired"));
    }

    /**
     * Builds the request with both recorder listeners and showInterstitialAdByApk(true), then
     * starts the load; the ad is returned while still loading.
     */
    private TInterstitialAd load(String slot, Recorder recorder) {
        TInterstitialAd ad = new TInterstitialAd(context, slot);
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(recorder.alliance)
                .setMediationListener(recorder.mediation).showInterstitialAdByApk(true).build());
        ad.loadAd();
        return ad;
    }

    /** The handler's networks in load order: "pmid group loaded|-". */
    private static String describe(CacheHandler<?, ?> handler) {
        List<String> ads = new ArrayList<>();
        for (Object o : handler.cachedAds) {
            BaseAd ad = (BaseAd) o;
            // Format per network: placement id, group index, then "loaded" or "-".
            ads.add(ad.getPlacementId() + " " + ad.getGroupIndex() + (ad.isLoaded() ? " loaded" : " -"));
        }
        return ads.toString();
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Unlike the substring match in TAdManagerTest, this needs ERROR level and the exact
            // message.
            if (item.type == Log.ERROR && message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}

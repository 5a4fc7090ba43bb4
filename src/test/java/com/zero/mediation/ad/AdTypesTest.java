/*
 * Exercises each public ad type through the calls an app makes. Each test builds an ad for a slot,
 * sets a request body whose listeners a Recorder logs, loads it and runs the main looper until
 * onAllianceLoad, then shows the ad and inspects the views. Shown ads are found by the
 * "standin-ad" tag, either under the app's TAdView or in a separate window added through the
 * WindowManager; their text is the placement id that filled the slot. Clicks and close buttons are
 * then performed to check the click, close, reward and skip callbacks.
 */
package com.zero.mediation.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.AdTestSupport.Recorder;
import com.zero.mediation.ad.view.TAdView;
import com.zero.mediation.ad.view.TIconView;
import com.zero.mediation.ad.view.ViewBinder;
import com.zero.mediation.handler.LoadHandler;
import com.zero.mediation.util.PlfmExistsUtil;
import com.zero.tanlibrary.ad.TanEntirety;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each ad type as an app drives it: construct for a slot, setRequestBody, loadAd, show, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdTypesTest {

    private Context context;
    /**
     * A new Recorder per test, since JUnit creates a fresh instance of the class for each test
     * method.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        context = AdTestSupport.initApp();
        // The slot caches are static; without clearing them, a load could be answered by an ad
        // cached in another test.
        AdTestSupport.clearAdCaches();
    }

    @Test
    public void bannerShowsTheCachedBannerOfItsSizeInTheAppsView() throws Exception {
        TBannerAd banner = new TBannerAd(context, "slot_banner", 2);
        banner.setRequestBody(rec.body());
        banner.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        TAdView view = new TAdView(context);
        // A child is placed beforehand; after show the container holds exactly one child, so show
        // replaces what was there.
        view.addView(new View(context));
        banner.show(view);
        assertEquals(1, view.getChildCount());
        View ad = view.getChildAt(0);
        assertEquals("tan_banner_1", text(ad));
        // size 2 is the 250 dp banner
        assertEquals((int) (250 * context.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);
        // The click goes to the placeholder inside the banner child, which reports onClicked;
        // onShow was already reported by show.
        ad.findViewWithTag("standin-ad").performClick();
        assertTrue(rec.has("onShow") && rec.has("onClicked"));
    }

    @Test
    public void interstitialShowsWhenTheAppCallsShow() throws Exception {
        TInterstitialAd interstitial = new TInterstitialAd(context, "slot_interstitial");
        interstitial.setRequestBody(byApp(rec));
        interstitial.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        // With showInterstitialAdByApk set, loading alone opens no window; only show() does.
        assertNull(windowAd());
        interstitial.show();
        assertEquals("tan_interstitial_1", text(windowAd()));
        assertTrue(rec.has("onShow"));
        // Runs the main-looper work that show posted before the close button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) windowAd().getParent()).findViewWithTag("standin-close").performClick();
        assertTrue(rec.has("onClosed"));
        // Closing removes the ad's window, so no placeholder is found any more.
        assertNull(windowAd());
    }

    @Test
    public void nativeAdsAreHandedOutAndBoundToTheAppsViews() throws Exception {
        TNativeAd nativeAd = new TNativeAd(context, "test_native");
        nativeAd.setRequestBody(rec.body());
        // After preLoadAd the Recorder still gets onAllianceLoad, and getTAdNativeInfo then hands
        // out one of the loaded ads.
        nativeAd.preLoadAd();
        assertTrue(rec.await("onAllianceLoad"));
        TAdNativeInfo info = nativeAd.getTAdNativeInfo();
        assertNotNull(info);
        LinearLayout layout = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(101);
        Button install = new Button(context);
        install.setId(102);
        layout.addView(title);
        layout.addView(install);
        // The binder wraps layout with title id 101 and call-to-action id 102; only the
        // call-to-action view is registered for clicks.
        ViewBinder binder = new ViewBinder.Builder(layout).titleId(101).callToActionId(102).build();
        TAdView container = new TAdView(context);
        container.addView(binder.layout);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(binder.layout.findViewById(binder.callToActionId));
        nativeAd.registerViewForInteraction(container, clickViews, info);
        assertTrue(rec.has("onShow"));
        assertEquals("tan_native_3", text(container));
        install.performClick();
        // One click on the registered view counts exactly once.
        assertEquals(1, rec.count("onClicked"));
        nativeAd.unregisterView(info);
        assertNull(container.findViewWithTag("standin-ad"));
        install.performClick();
        // After unregisterView the placeholder is gone and the same click adds nothing.
        assertEquals(1, rec.count("onClicked"));
        // the network filled 3 (cap 3): one taken, two left, then none
        assertEquals(2, nativeAd.getTAdNativeInfos(5).size());
        // The second call finds the pool empty and returns an empty list, not null.
        assertTrue(nativeAd.getTAdNativeInfos(5).isEmpty());

        // a request's wrapped listener hands the loaded list on
        List<TAdNativeInfo> infos = Collections.singletonList(info);
        // The wrapper around the body forwards the very list object, which assertSame checks.
        new LoadHandler.WrapTAdAllianceListener(rec.body()).onAllianceLoad(infos);
        assertSame(infos, rec.natives);

        TIconView icon = new TIconView(context);
        // The view holder class for "tan", looked up and instantiated, gives TIconView its icon
        // view.
        icon.attachLayout(PlfmExistsUtil.getInstance().getNativeViewHolderClass("tan").newInstance());
        assertNotNull(icon.getIconView());
    }

    @Test
    public void rewardedVideoRewardsAndClosesThroughTheAppsListener() throws Exception {
        TRewardedVideoAd rewarded = new TRewardedVideoAd(context, "slot_rewarded");
        rewarded.setRequestBody(rec.body());
        rewarded.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        rewarded.show();
        assertEquals("tan_rewarded_1", text(windowAd()));
        // The reward arrives while the ad is still shown, before its close button is clicked.
        assertTrue(rec.await("onRewarded"));
        ((View) windowAd().getParent()).findViewWithTag("standin-close").performClick();
        assertTrue(rec.has("onShow") && rec.has("onClosed"));
    }

    @Test
    public void splashFallsBackToTheNextNetworkAndHandsTheSkipListenerToTheAd() throws Exception {
        final List<String> skips = new ArrayList<>();
        TSplashAd splash = new TSplashAd(context, "slot_splash");
        // The ad's close button calls this listener, which the single entry in skips confirms
        // below.
        splash.setOnSkipListener(() -> skips.add("skip"));
        splash.setRequestBody(rec.body());
        splash.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        // nofill_splash_1 (the higher price) failed; its error stays inside, tan_splash_2 is shown
        assertFalse(rec.has("onAllianceError"));
        TAdView view = new TAdView(context);
        splash.showAd(view);
        // The second network's ad is the one showAd puts into the view.
        assertEquals("tan_splash_2", text(view));
        view.findViewWithTag("standin-close").performClick();
        // Exactly one skip for the one close click.
        assertEquals(Collections.singletonList("skip"), skips);
        assertTrue(rec.has("onShow") && rec.has("onClosed"));
    }

    @Test
    public void entiretyShowsTheAdTheComparatorRanksFirst() throws Exception {
        TEntiretyAd entirety = new TEntiretyAd(context, "test_entirety", new EntiretyAdsize(320, 480));
        entirety.setRequestBody(rec.body());
        entirety.loadAd();
        assertTrue(rec.await("onAllianceLoad"));
        TAdView view = new TAdView(context);
        entirety.show(view);
        // priorities 1, 3 (ttl 60), 3 (ttl 3600): the larger priority, then the longer ttl
        assertEquals("tan_ent_c", text(view));
        // The requested 320 by 480 becomes the shown child's layout size, unscaled.
        assertEquals(320, view.getChildAt(0).getLayoutParams().width);
        assertEquals(480, view.getChildAt(0).getLayoutParams().height);
        assertTrue(rec.has("onShow"));
    }

    @Test
    public void entiretyRanksExpiredAdsLast() {
        // All three ads are built from the same arguments except their id, so only the isExpired
        // override sets one apart.
        TrackInfor track = new TrackInfor("", 0, "", 0, "test_entirety", 0, 0, 0);
        TanEntirety live = new TanEntirety(context, "1", "tan_ent_a", null, track);
        TanEntirety alsoLive = new TanEntirety(context, "1", "tan_ent_b", null, track);
        TanEntirety expired = new TanEntirety(context, "1", "tan_ent_c", null, track) {
            @Override
            public boolean isExpired() {
                return true;
            }
        };
        // A null size is enough here because nothing is shown.
        TEntiretyAd entirety = new TEntiretyAd(context, "test_entirety", null);
        // The expired ad comes first in the list, yet the live one becomes currentAd.
        entirety.onAdsCreated(Arrays.<BaseEntirety>asList(expired, live));
        assertSame(live, entirety.currentAd);

        EntiretyComparator order = new EntiretyComparator(entirety);
        // Expired compares greater than live from either side, so sorting puts it last.
        assertTrue(order.compare(expired, live) > 0 && order.compare(live, expired) < 0);
        assertEquals(0, order.compare(expired, expired));
        // Two live ads compare equal although their ids differ, so the id does not enter the
        // order.
        assertEquals(0, order.compare(live, alsoLive));
    }

    /** A request body whose interstitial the app shows itself. */
    private static TAdRequestBody byApp(Recorder recorder) {
        // Same listeners as Recorder.body, plus the flag that leaves showing the interstitial to
        // the app.
        return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(recorder.alliance)
                .setMediationListener(recorder.mediation).showInterstitialAdByApk(true).build();
    }

    /** The placement id on the stand-in placeholder under root. */
    private static String text(View root) {
        View ad = root.findViewWithTag("standin-ad");
        // Null when root holds no placeholder, so a missing ad fails the assertEquals instead of
        // throwing.
        return ad == null ? null : ((TextView) ad).getText().toString();
    }

    /** The stand-in placeholder shown in a window of its own, or null. */
    private View windowAd() {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Scans every window view Robolectric records for this WindowManager and returns the first
        // placeholder found.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            View ad = root.findViewWithTag("standin-ad");
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }
}

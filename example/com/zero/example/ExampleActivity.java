/*
 * Builds a screen of four TAdView containers, initialises the ad SDK for the test server with
 * debug on, then creates, configures and loads seven ads. Each ad's request body carries listeners
 * that append every callback to events and print it. On load, a Runnable shows the ad into its
 * view, or, for the two interstitials and the rewarded video, on its own. The native ad instead
 * binds its loaded info to nativeView. onDestroy releases all seven ads, so it relies on onCreate
 * having built each of them.
 */
package com.zero.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.mediation.ad.TBannerAd;
import com.zero.mediation.ad.TEntiretyAd;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.ad.TNativeAd;
import com.zero.mediation.ad.TRewardedVideoAd;
import com.zero.mediation.ad.TSplashAd;
import com.zero.mediation.ad.view.TAdView;
import com.zero.mediation.config.TAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host app's part: initialises the SDK, loads one ad per type (plus one on the bidding slot) from the slots of
 * the stand-in ad server (stubs/standin/data) and shows each into its own view once loaded, printing every callback.
 */
public class ExampleActivity extends Activity {

    /** App id and token the stand-in server accepts (stubs/standin/data/app.json). */
    public static final String APP_ID = "10001";
    public static final String APP_TOKEN = "standintoken";

    /** Every callback printed, as "name callback". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The containers are made and attached to root before any ad loads, because each show Runnable
     * puts its ad into one of them when the ad arrives.
     */
    public TAdView bannerView;
    public TAdView nativeView;
    public TAdView splashView;
    public TAdView entiretyView;

    /**
     * Kept in fields so the show Runnables, showNative and onDestroy can reach them; each Runnable
     * reads its field only when it runs, after loadAd.
     */
    public TBannerAd banner;
    public TInterstitialAd interstitial;
    public TNativeAd nativeAd;
    public TRewardedVideoAd rewarded;
    public TSplashAd splash;
    public TEntiretyAd entirety;
    public TInterstitialAd bidding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerView = new TAdView(this);
        nativeView = new TAdView(this);
        splashView = new TAdView(this);
        entiretyView = new TAdView(this);
        root.addView(bannerView);
        root.addView(nativeView);
        root.addView(splashView);
        root.addView(entiretyView);
        setContentView(root);

        // Called before the first ad is built, so all seven loads go out under this configuration.
        TAdManager.init(this, new TAdManager.AdConfigBuilder()
                .setAppId(APP_ID)
                .setAppToken(APP_TOKEN)
                .testServer(true)
                .setDebug(true)
                .build());

        // The third argument is the banner size code, 0 here; AdTypesTest uses 2 for the 250 dp
        // banner.
        banner = new TBannerAd(this, "slot_banner", 0);
        // The Runnable can refer to banner because it only runs from onAllianceLoad, after loadAd
        // has been called on the assigned field.
        banner.setRequestBody(body("banner", new Runnable() {
            @Override
            public void run() {
                banner.show(bannerView);
            }
        }));
        banner.loadAd();

        interstitial = new TInterstitialAd(this, "slot_interstitial");
        interstitial.setRequestBody(body("interstitial", new Runnable() {
            @Override
            public void run() {
                interstitial.show();
            }
        }));
        interstitial.loadAd();

        nativeAd = new TNativeAd(this, "slot_native");
        // Built by hand rather than through body: its PrintingListener gets no show Runnable, the
        // two load overrides bind the ad instead, and showInterstitialAdByApk is left unset.
        nativeAd.setRequestBody(new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new PrintingListener("native", null) {
                    @Override
                    public void onAllianceLoad(List<TAdNativeInfo> list) {
                        super.onAllianceLoad(list);
                        // A null or empty list falls back to the info held by nativeAd; otherwise
                        // the first loaded info is bound.
                        showNative(list == null || list.isEmpty() ? nativeAd.getTAdNativeInfo() : list.get(0));
                    }

                    @Override
                    public void onAllianceLoad() {
                        super.onAllianceLoad();
                        // This overload carries no list, so the info is fetched from nativeAd. If
                        // both overloads fire, showNative runs twice and the second bind replaces
                        // the first.
                        showNative(nativeAd.getTAdNativeInfo());
                    }
                })
                .setMediationListener(new PrintingMediationListener("native"))
                .build());
        nativeAd.loadAd();

        rewarded = new TRewardedVideoAd(this, "slot_rewarded");
        rewarded.setRequestBody(body("rewarded", new Runnable() {
            @Override
            public void run() {
                rewarded.show();
            }
        }));
        rewarded.loadAd();

        splash = new TSplashAd(this, "slot_splash");
        splash.setRequestBody(body("splash", new Runnable() {
            @Override
            public void run() {
                splash.showAd(splashView);
            }
        }));
        splash.loadAd();

        // Requested at 320 by 480; AdTypesTest shows these become the unscaled layout width and
        // height of the shown child.
        entirety = new TEntiretyAd(this, "slot_entirety", new EntiretyAdsize(320, 480));
        entirety.setRequestBody(body("entirety", new Runnable() {
            @Override
            public void run() {
                entirety.show(entiretyView);
            }
        }));
        entirety.loadAd();

        // Same class and show call as interstitial but a separate slot, so its callbacks are
        // recorded under the name bidding.
        bidding = new TInterstitialAd(this, "slot_bidding");
        bidding.setRequestBody(body("bidding", new Runnable() {
            @Override
            public void run() {
                bidding.show();
            }
        }));
        bidding.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Each ad is released before the activity itself; all seven fields are filled in onCreate,
        // which must have completed.
        banner.onDestroy();
        interstitial.onDestroy();
        nativeAd.onDestroy();
        rewarded.onDestroy();
        splash.onDestroy();
        entirety.onDestroy();
        bidding.onDestroy();
        super.onDestroy();
    }

    private void showNative(TAdNativeInfo info) {
        // A null info shows nothing. Otherwise the earlier children are removed so a second bind
        // does not stack views, and the whole container is the only click view.
        if (info != null) {
            nativeView.removeAllViews();
            nativeAd.registerViewForInteraction(nativeView, Collections.<View>singletonList(nativeView), info);
        }
    }

    /**
     * A request body whose listeners print every callback; show runs once the ad is loaded. Interstitials are shown
     * by the app (showInterstitialAdByApk).
     */
    private TAdRequestBody body(String name, Runnable show) {
        // Every body built here sets showInterstitialAdByApk, whatever the ad type; for
        // non-interstitial ads the flag has no visible role in this file.
        return new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new PrintingListener(name, show))
                .setMediationListener(new PrintingMediationListener(name))
                .showInterstitialAdByApk(true)
                .build();
    }

    private void print(String name, String callback) {
        // Entries are "name callback", which ExampleMain matches by prefix; for example "native
        // onAllianceLoad [...]" matches "native onAllianceLoad". ExampleMain iterates the list
        // inside synchronized (events).
        events.add(name + " " + callback);
        System.out.println("[example] " + name + " " + callback);
    }

    /**
     * Forwards each alliance callback to print. Only the no-argument onAllianceLoad runs show, so
     * the list overload never shows an ad on its own.
     */
    private class PrintingListener extends TAdAllianceListener {
        private final String name;
        private final Runnable show;

        PrintingListener(String name, Runnable show) {
            this.name = name;
            this.show = show;
        }

        @Override
        public void onAllianceLoad() {
            print(name, "onAllianceLoad");
            if (show != null) {
                show.run();
            }
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> list) {
            print(name, "onAllianceLoad " + list);
        }

        @Override
        public void onAllianceError(TAdErrorCode error) {
            print(name, "onAllianceError " + error);
        }

        @Override
        public void onAllianceStart() {
            print(name, "onAllianceStart");
        }

        @Override
        public void onShow() {
            print(name, "onShow");
        }

        @Override
        public void onClicked() {
            print(name, "onClicked");
        }

        @Override
        public void onClosed() {
            print(name, "onClosed");
        }

        @Override
        public void onRewarded() {
            print(name, "onRewarded");
        }
    }

    /**
     * Prints the mediation-level callbacks (start, load with its source number, error, timeout)
     * under the same name; none of them triggers a show.
     */
    private class PrintingMediationListener extends TAdMediationListener {
        private final String name;

        PrintingMediationListener(String name) {
            this.name = name;
        }

        @Override
        public void onMediationError(TAdErrorCode code) {
            print(name, "onMediationError " + code);
        }

        @Override
        public void onMediationStartLoad() {
            print(name, "onMediationStartLoad");
        }

        @Override
        public void onMediationLoad(int source) {
            print(name, "onMediationLoad " + source);
        }

        @Override
        public void onTimeOut() {
            print(name, "onTimeOut");
        }
    }
}

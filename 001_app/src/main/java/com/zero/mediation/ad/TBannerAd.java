/*
 * Serves a banner ad slot on top of TBaseAd. The constructors store the requested size, and
 * createAdInstance passes that size to a BannerAdHandler, which acts as the pool loader. Both show
 * overloads go through showBanner, which clears the given layout and draws the banner cached by
 * the current loader. createAd and onAdsLoaded do nothing, so banners arrive only through the pool
 * loader. Failures while showing are logged, not thrown to the caller.
 */
package com.zero.mediation.ad;

import app.ad.sdk.api.IBannerAd;
import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import app.ad.core.banner.BannerAdHandler;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zero.common.base.BaseBanner;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.ta.common.gif.ICustomGifView;

import java.util.List;

public class TBannerAd extends TBaseAd<BaseBanner> implements IBannerAd {
    public String TAG = "TBannerAd";
    /**
     * 该字段为广告的size
     */
    public int bannerSize;
    /**
     * 该字段表示banner的数量
     */
    public int bannerNum;

    /**
     * This overload leaves bannerNum at its default of 0.
     */
    public TBannerAd(Context context, String slotId, int bannerSize) {
        super(context, slotId);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + bannerSize);
    }

    public TBannerAd(Context context, String slotId, int bannerSize, int bannerNum) {
        super(context, slotId);
        this.bannerSize = bannerSize;
        this.bannerNum = bannerNum;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + bannerSize);
        AdLogUtil.Log().d(TAG, "bannerNum:=" + bannerNum);
    }

    @Override
    public boolean isSupportedAdType(int adType) {
        // Only type 1 is accepted, and getAdt reports the same value.
        return 1 == adType;
    }

    @Override
    public BaseBanner createAd(Context context, ResponseBody body, NetWork network) {
        return null;
    }

    @Override
    public void onAdsLoaded(List<BaseBanner> ads) {

    }

    /**
     * 请使用{@link #show(WrapTadView)} as instead
     * {@link #show(WrapTadView, ICustomGifView)} as instead
     */
    @Deprecated
    public void bindView(WrapTadView layout) {
    }

    @Override
    public int getAdt() {
        return 1;
    }


    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, "TBanner destroy");

    }

    public void show(WrapTadView layout) {
        showBanner(layout, null);
    }

    public void show(WrapTadView layout, ICustomGifView gifView) {
        showBanner(layout, gifView);
    }

    @Override
    public AdPoolLoader createAdInstance() {
        // A new handler is built on each call, using the request body held by the base class.
        BannerAdHandler loader = new BannerAdHandler(slotId, mAdRequestBody);
        loader.setBannerSize(bannerSize);
        return loader;
    }


    public final void showBanner(final WrapTadView layout, final ICustomGifView gifView) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new IllegalStateException("must call show in main thread");
        }

        // The layout is emptied before the lookup, so with no current loader or no cached ad the
        // caller is left with an empty layout.
        layout.removeAllViews();

        AdPoolLoader adPoolLoader = getCurrentAd();
        if (adPoolLoader != null) {
            try {
                // A cached object that is not a BaseBanner throws ClassCastException here, and the
                // catch below only logs it.
                BaseBanner ad = (BaseBanner) adPoolLoader.getCurrentCache();
                if (ad == null) {
                    AdLogUtil.Log().e(TAG, "no ad or ad is expired");
                    return;
                }
                ad.show(layout, gifView);
            } catch (Throwable throwable) {
                AdLogUtil.Log().e(TAG, "show banner exception");
                AdLogUtil.Log().e(TAG, "exception:" + Log.getStackTraceString(throwable));
            }
        }
    }
}

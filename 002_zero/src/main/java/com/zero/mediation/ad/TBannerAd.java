/*
 * Banner ad on top of BaseAd: it accepts and reports ad type 1 and supplies a BannerCacheHandler,
 * set to bannerSize, as its ad provider. show clears the given WrapTadView and asks the provider
 * for its best cached result, which must be a BaseBanner. That banner then renders itself,
 * optionally with an ICustomGifView callback. createBanner returns null here, so createAd yields
 * no ad unless a subclass overrides it; onAdsLoaded and bindView do nothing.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zero.common.base.BaseBanner;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.banner.BannerCacheHandler;
import com.zero.ta.common.gif.ICustomGifView;

import java.util.List;

public class TBannerAd extends BaseAd {
    private String TAG = "TBannerAd";

    private int bannerSize;
    /**
     * Set only by the four-argument constructor and, in this class, only logged.
     */
    private int bannerNum;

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
        AdLogUtil.Log().d(TAG, "bannerNum:=" + this.bannerNum);
    }

    /**
     * 子类去判断具体支持类型
     */
    @Override
    protected boolean isAdTypeSupported(int adt) {
        // Accepts the same single type that getAdt reports.
        return adt == 1;
    }

    @Override
    protected CachedAdLoader createAdProvider() {
        // A new handler is built on each call from the slot and BaseAd's mAdRequestBody, with
        // bannerSize passed on.
        BannerCacheHandler bannerCacheHandler = new BannerCacheHandler(slotId, mAdRequestBody);
        bannerCacheHandler.setAdSize(bannerSize);
        return bannerCacheHandler;
    }

    @Override
    protected Iad createAd(Context context, ResponseBody rb, NetWork netWork) {
        return createBanner(context, rb, netWork);
    }

    protected BaseBanner createBanner(Context context, ResponseBody rb, NetWork netWork) {
        // Returning null here means createAd produces no banner in this class itself.
        return null;
    }

    @Override
    protected void onAdsLoaded(List lists) {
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

    @Deprecated
    public void bindView(WrapTadView wrapTadView) {
    }

    public void show(WrapTadView wrapTadView) {
        // Passes no GIF callback.
        showView(wrapTadView, null);
    }

    private void showView(WrapTadView wrapTadView, ICustomGifView listener) {
        // The exception is only created, not thrown, so calls off the main thread go on
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new IllegalStateException("must call show in main thread");
        }
        // Cleared before any lookup, so when no ad is available the container is left empty
        // instead of showing the previous banner.
        wrapTadView.removeAllViews();

        CachedAdLoader provider = getAdProvider();
        try {
            if (provider == null) return;
            // A result of another type throws ClassCastException, which the catch below logs.
            BaseBanner ad = (BaseBanner) provider.getBestResult();
            if (ad == null) {
                AdLogUtil.Log().e(TAG, "no ad or ad is expired");
                return;
            }
            ad.show(wrapTadView, listener);
        } catch (Throwable e) {
            AdLogUtil.Log().e(TAG, "show banner exception");
            AdLogUtil.Log().e(TAG, "exception:" + Log.getStackTraceString(e));
        }
    }

    public void show(WrapTadView wrapTadView, ICustomGifView listener) {
        showView(wrapTadView, listener);
    }
}

/*
 * Shows banner ads (type 1) by taking them from a BannerCacheHandler that is built with the slot
 * id, the request body and the banner size held here. Both show overloads go to showInView, which
 * must run on the main thread. It clears the container, takes one cached banner and shows it in
 * the container. Missing handlers, missing ads and exceptions are logged and not rethrown; only
 * the thread check throws.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zero.common.base.BaseBanner;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.banner.BannerCacheHandler;
import com.zero.mediation.interfacz.IMediationBanner;
import com.zero.ta.common.gif.ICustomGifView;

import java.util.List;

/**
 * Banner entry for ad type 1. Ads are shown from the banner cache handler; createAd and onAdsCreated
 * produce nothing here.
 */
public class TBannerAd extends TBaseAd<BaseBanner> implements IMediationBanner {

    public String TAG = "TBannerAd";

    /**
     * Used as the banner type when createCacheHandler builds the handler.
     */
    public int bannerSize;
    public int bannerNum;

    /**
     * This constructor leaves bannerNum at its default of 0.
     */
    public TBannerAd(Context context, String slotId, int bannerSize) {
        super(context, slotId);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + this.bannerSize);
    }

    public TBannerAd(Context context, String slotId, int bannerSize, int bannerNum) {
        super(context, slotId);
        this.bannerSize = bannerSize;
        this.bannerNum = bannerNum;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + this.bannerSize);
        AdLogUtil.Log().d(TAG, "bannerNum:=" + this.bannerNum);
    }

    @Override
    public boolean isAdTypeSupported(int adType) {
        // Matches getAdt below; the two values must stay in step.
        return adType == 1;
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

    @Override
    public BaseBanner createAd(Context context, ResponseBody body, NetWork netWork) {
        return null;
    }

    @Override
    public void onAdsCreated(List<BaseBanner> ads) {

    }

    @Deprecated
    public void bindView(WrapTadView container) {

    }

    public void show(WrapTadView container) {
        showInView(container, null);
    }

    public void show(WrapTadView container, ICustomGifView customGifView) {
        showInView(container, customGifView);
    }

    @Override
    public CacheHandler createCacheHandler() {
        // mSlotId and mAdRequestBody come from the base class; the size is applied through
        // setBannerType, not the constructor.
        BannerCacheHandler bannerCacheHandler = new BannerCacheHandler(mSlotId, mAdRequestBody);
        bannerCacheHandler.setBannerType(bannerSize);
        return bannerCacheHandler;
    }

    public final void showInView(WrapTadView container, ICustomGifView customGifView) {
        // The check runs before any view is touched, so a wrong-thread call leaves the container
        // untouched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must call show in main thread");
        }

        // Runs before the handler and ad checks, so any earlier banner is removed even when
        // nothing new is shown.
        container.removeAllViews();
        CacheHandler cacheHandler;
        if ((cacheHandler = getCacheHandler()) == null) {
            return;
        }
        try {
            // The cast assumes the handler holds BaseBanner objects; a ClassCastException lands in
            // the catch below.
            BaseBanner baseBanner = (BaseBanner) cacheHandler.takeCache();
            if (baseBanner != null) {
                baseBanner.show(container, customGifView);
            } else {
                AdLogUtil.Log().e(TAG, "no ad or ad is expired");
            }
        } catch (Throwable throwable) {
            // Any Throwable, including one from the banner's own show, is logged with its stack
            // trace and swallowed.
            AdLogUtil.Log().e(TAG, "show banner exception");
            AdLogUtil.Log().e(TAG, "exception:" + Log.getStackTraceString(throwable));
        }
    }

}

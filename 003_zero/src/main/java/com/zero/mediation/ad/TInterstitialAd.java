/*
 * Interstitial slot on TBaseAd that declares ad type 2 and shows ads only from its cache handler,
 * an InterstialCacheHandler built from the slot id and request body; show takes one cached ad and
 * displays it, logging rather than throwing when nothing can be shown.
 */
package com.zero.mediation.ad;

import android.content.Context;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.interstial.InterstialCacheHandler;
import com.zero.mediation.interfacz.IMediationIntersitial;

import java.util.List;

public class TInterstitialAd extends TBaseAd<BaseInterstitial> implements IMediationIntersitial {

    public String TAG = "TInterstitialAd";

    public TInterstitialAd(Context context, String slotId) {
        super(context, slotId);
    }

    @Override
    public boolean isAdTypeSupported(int adType) {
        // Ad type 2 is the only type accepted, the same value getAdt reports.
        return adType == 2;
    }

    @Override
    public BaseInterstitial createAd(Context context, ResponseBody body, NetWork netWork) {
        return null;
    }

    @Override
    public void onAdsCreated(List<BaseInterstitial> ads) {

    }

    @Override
    public int getAdt() {
        return 2;
    }

    public void show() {
        AdLogUtil.Log().d(TAG, "interstitial show");
        try {
            // With no cache handler there is nothing to show, so the method returns quietly
            // without the error log.
            if (getCacheHandler() == null) {
                return;
            }
            // A null result from the cache lookup means no ad, or an expired one.
            BaseInterstitial interstitial = (BaseInterstitial) getCacheHandler().takeCache();
            if (interstitial == null) {
                AdLogUtil.Log().e(TAG, "no ad or ad is expired");
            } else {
                interstitial.show();
            }
        } catch (Throwable throwable) {
            AdLogUtil.Log().e(TAG, "show exception");
        }

    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, " clearCurrentAd ");
    }

    @Override
    public CacheHandler createCacheHandler() {
        return new InterstialCacheHandler(mSlotId, mAdRequestBody);
    }
}

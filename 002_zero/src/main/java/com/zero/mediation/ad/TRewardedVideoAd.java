/*
 * Rewarded video ad for type 6 on top of BaseAd, using a RewardedCacheHandler as its provider.
 * show takes the provider's best cached result and plays it; a missing provider, no live ad or any
 * exception only logs. createRewarded returns null unless overridden.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.util.Log;

import com.zero.common.base.BaseRewarded;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.rewarded.RewardedCacheHandler;

import java.util.List;

public class TRewardedVideoAd extends BaseAd {
    public TRewardedVideoAd(Context context, String slotId) {
        super(context, slotId);
    }

    /**
     * 子类去判断具体支持类型
     */
    @Override
    protected boolean isAdTypeSupported(int adt) {
        // Accepts the same single type that getAdt reports.
        return adt == 6;
    }

    @Override
    protected CachedAdLoader createAdProvider() {
        return new RewardedCacheHandler(slotId, mAdRequestBody);
    }

    @Override
    protected Iad createAd(Context context, ResponseBody rb, NetWork netWork) {
        return createRewarded(context, rb, netWork);
    }

    protected BaseRewarded createRewarded(Context context, ResponseBody rb, NetWork netWork) {
        return null;
    }


    @Override
    protected void onAdsLoaded(List lists) {
    }

    @Override
    public int getAdt() {
        return 6;
    }


    public void show() {
        AdLogUtil.Log().d("TRewardedVideoAd", "RewardedVideo show");
        try {
            if (getAdProvider() == null) return;
            // A result that is not a BaseRewarded throws ClassCastException, which the catch below
            // logs.
            BaseRewarded ad = (BaseRewarded) getAdProvider().getBestResult();
            if (ad == null) {
                AdLogUtil.Log().e("TRewardedVideoAd", "no ad or ad is expired");
                return;
            }
            ad.show();
        } catch (Throwable e) {
            // Errors are logged with their stack trace and not rethrown to the caller.
            AdLogUtil.Log().e("TRewardedVideoAd", "show exception");
            AdLogUtil.Log().e("TRewardedVideoAd", "exception:" + Log.getStackTraceString(e));
        }
    }
}

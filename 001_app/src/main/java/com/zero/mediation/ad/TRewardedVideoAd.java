/*
 * Plays a rewarded video for a slot. createAdInstance supplies a RewardedAdHandler as the pool
 * loader, and show calls show on the BaseRewarded cached by that loader. createAd and onAdsLoaded
 * are empty, and type 6 is the only ad type accepted.
 */
package com.zero.mediation.ad;

import app.ad.sdk.api.IRewardedAd;
import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import app.ad.sdk.pool.rewarded.RewardedAdHandler;

import android.content.Context;
import android.util.Log;

import com.zero.common.base.BaseRewarded;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.util.List;

public class TRewardedVideoAd extends TBaseAd<BaseRewarded> implements IRewardedAd {

    public TRewardedVideoAd(Context context, String slotId) {
        super(context, slotId);
    }

    @Override
    public boolean isSupportedAdType(int adType) {
        return 6 == adType;
    }

    @Override
    public BaseRewarded createAd(Context context, ResponseBody body, NetWork network) {
        return null;
    }

    @Override
    public void onAdsLoaded(List<BaseRewarded> ads) {

    }

    @Override
    public int getAdt() {
        return 6;
    }

    @Override
    public AdPoolLoader createAdInstance() {
        return new RewardedAdHandler(slotId, mAdRequestBody);
    }

    /**
     * 展现接口
     */
    public void show() {
        // The call is logged before any check, so the log shows every attempt, including ones that
        // find no ad.
        AdLogUtil.Log().d("TRewardedVideoAd", "RewardedVideo show");
        try {
            if (getCurrentAd() == null) {
                return;
            }
            // A null cache means nothing is ready, and the call returns after logging. A cached
            // object of another type throws, and that is caught below.
            BaseRewarded ad = (BaseRewarded) getCurrentAd().getCurrentCache();
            if (ad == null) {
                AdLogUtil.Log().e("TRewardedVideoAd", "no ad or ad is expired");
                return;
            }
            ad.show();
        } catch (Throwable throwable) {
            AdLogUtil.Log().e("TRewardedVideoAd", "show exception");
            AdLogUtil.Log().e("TRewardedVideoAd", "exception:" + Log.getStackTraceString(throwable));
        }
    }
}

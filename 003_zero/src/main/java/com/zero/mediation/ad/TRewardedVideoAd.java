/*
 * Serves rewarded video ads (type 6) from a RewardedCacheHandler built with the slot id and
 * request body. show takes one cached ad and calls its show. A missing handler, an empty cache or
 * any exception is logged, not thrown, and there is no thread check.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.util.Log;

import com.zero.common.base.BaseRewarded;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.rewarded.RewardedCacheHandler;
import com.zero.mediation.interfacz.IMediationRewarded;

import java.util.List;

public class TRewardedVideoAd extends TBaseAd<BaseRewarded> implements IMediationRewarded {
	
	public TRewardedVideoAd(Context context, String slotId) {
		super(context, slotId);
	}

	@Override
	public BaseRewarded createAd(Context context, ResponseBody adResponse, NetWork netWork) {
		return null;
	}

	@Override
	public void onAdsCreated(List<BaseRewarded> ads) {

	}

	@Override
	public boolean isAdTypeSupported(int adType) {
		// Kept equal to the getAdt value below.
		return adType == 6;
	}

	@Override
	public int getAdt() {
		return 6;
	}

	@Override
	public CacheHandler createCacheHandler() {
		return new RewardedCacheHandler(mSlotId, mAdRequestBody);
	}

	public void show() {
		AdLogUtil.Log().d("TRewardedVideoAd", "RewardedVideo show");
		try {
			if (getCacheHandler() == null) {
				return;
			}

			// The cast assumes the handler holds BaseRewarded objects; a ClassCastException is
			// caught and logged below.
			BaseRewarded baseRewarded = (BaseRewarded) getCacheHandler().takeCache();
			if (baseRewarded != null) {
				baseRewarded.show();
			} else {
				AdLogUtil.Log().e("TRewardedVideoAd", "no ad or ad is expired");
			}

		} catch (Throwable throwable) {
			AdLogUtil.Log().e("TRewardedVideoAd", "show exception");
			AdLogUtil.Log().e("TRewardedVideoAd", "exception:" + Log.getStackTraceString(throwable));
		}
	}

}

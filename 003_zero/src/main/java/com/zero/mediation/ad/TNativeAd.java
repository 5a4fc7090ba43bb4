/*
 * Serves native ads (types 3 and 4) from a NativeCacheHandler built with the slot id and request
 * body; getAdt reports 3. Callers fetch one ad or a batch as TAdNativeInfo. The result is null
 * when there is no network, no handler, or any exception, and logReqAdUse runs only when something
 * is returned. Views are then registered for interaction through the info object and unregistered
 * later.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.NetUtil;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.native_.NativeCacheHandler;
import com.zero.mediation.interfacz.IMediationNative;
import com.zero.mediation.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class TNativeAd extends TBaseAd<BaseNative> implements IMediationNative {
    public String TAG = "TNativeAd";
    public int admobSource;

    public TNativeAd(Context context, String slotId) {
        super(context, slotId);
        // Read once at construction.
        admobSource = ConfigUtil.getSourceCount("admob");
    }

    @Override
    public BaseNative createAd(Context context, ResponseBody body, NetWork netWork) {
        return null;
    }

    @Override
    public void onAdsCreated(List<BaseNative> ads) {

    }

    @Override
    public boolean isAdTypeSupported(int adType) {
        // Both types are accepted, but getAdt reports only 3.
        return adType == 3 || adType == 4;
    }

    @Override
    public int getAdt() {
        return 3;
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }

    public final TAdNativeInfo getTAdNativeInfo() {
        // The network check comes first, so with no connection even cached ads are not returned.
        if (!NetUtil.checkNetworkState()) {
            return null;
        }
        try {
            if (getCacheHandler() == null) {
                return null;
            }
            // The cast assumes the handler came from createCacheHandler below; a mismatch is
            // caught and yields null.
            TAdNativeInfo adInfo = ((NativeCacheHandler) getCacheHandler()).getCachedAd(mSlotId);
            if (null != adInfo) {
                // Only a returned ad is logged as used; a cache miss is not.
                logReqAdUse();
            }
            return adInfo;
        } catch (Throwable e) {
            return null;
        }
    }

    public final ArrayList<TAdNativeInfo> getTAdNativeInfos(int requestSize) {
        if (!NetUtil.checkNetworkState()) {
            return null;
        }
        try {
            if (getCacheHandler() == null) {
                return null;
            }
            // requestSize is passed through unchanged. An empty list is returned as is but not
            // logged.
            ArrayList<TAdNativeInfo> adInfolist = ((NativeCacheHandler) getCacheHandler()).getCachedAds(mSlotId, requestSize);
            if (null != adInfolist && adInfolist.size() > 0) {
                logReqAdUse();
            }
            return adInfolist;
        } catch (Throwable throwable) {
            // Callers get null for every failure, the same as for no network or no handler.
            return null;
        }
    }

    @Override
    public CacheHandler createCacheHandler() {
        return new NativeCacheHandler(mSlotId, mAdRequestBody);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, TAdNativeInfo nativeInfo) {
        // A null info is ignored rather than rejected.
        if (nativeInfo != null) {
            nativeInfo.registerViewForInteraction(container, clickViews);
        }
    }

    public void unregisterView(TAdNativeInfo nativeInfo) {
        if (nativeInfo != null) {
            nativeInfo.unregisterView();
        }
    }
}

/*
 * Native ad on top of BaseAd: it accepts ad types 3 and 4, reports 3, and uses a
 * NativeCacheHandler as its provider. Callers pull ready TAdNativeInfo objects from that cache by
 * slot id, one at a time or as a batch. Each pull first checks connectivity, and a non-empty
 * result is logged through logReqAdUse. Binding views is then left to the info object itself.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.NetUtil;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.Iad;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.nativead.NativeCacheHandler;
import com.zero.mediation.util.AdSwitchUtil;

import java.util.ArrayList;
import java.util.List;

public class TNativeAd extends BaseAd {
    private String TAG = "TNativeAd";
    private int admobType;

    public TNativeAd(Context context, String slotId) {
        super(context, slotId);
        // Read once at construction from the "admob" source switch; no other code in this class
        // reads it.
        admobType = AdSwitchUtil.getSourceStatus("admob");
    }

    /**
     * 子类去判断具体支持类型
     */
    @Override
    protected boolean isAdTypeSupported(int adt) {
        // Two types are accepted, though getAdt reports only 3.
        return adt == 3
                || adt == 4;
    }

    @Override
    protected CachedAdLoader createAdProvider() {
        return new NativeCacheHandler(slotId, mAdRequestBody);
    }

    @Override
    protected Iad createAd(Context context, ResponseBody rb, NetWork netWork) {
        return createNative(context, rb, netWork);
    }

    protected BaseNative createNative(Context context, ResponseBody rb, NetWork netWork) {
        // Returning null here means createAd produces no native ad in this class itself.
        return null;
    }


    @Override
    protected void onAdsLoaded(List lists) {
    }

    @Override
    public int getAdt() {
        return 3;
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }


    /**
     * 获取NativeInfo
     */
    public final TAdNativeInfo getTAdNativeInfo() {
        // Returns null when offline, even if cached ads exist, before the provider is touched.
        if (!NetUtil.checkNetworkState()) return null;
        try {
            if (getAdProvider() == null) return null;
            // The cast relies on createAdProvider returning a NativeCacheHandler; any exception
            // here yields null.
            TAdNativeInfo baseNativeInfo = ((NativeCacheHandler) getAdProvider()).getCachedInfo(slotId);
            if (baseNativeInfo != null) {
                // Use is logged only when an ad is actually handed out.
                logReqAdUse();
            }
            return baseNativeInfo;
        } catch (Throwable e) {
            return null;
        }
    }

    public final ArrayList<TAdNativeInfo> getTAdNativeInfos(int adCount) {
        if (!NetUtil.checkNetworkState()) return null;
        try {
            if (getAdProvider() == null) return null;
            ArrayList<TAdNativeInfo> baseNativeInfo = ((NativeCacheHandler) getAdProvider()).getCachedInfos(slotId, adCount);
            // A null or empty list is returned as is, without logging, so callers must handle
            // both.
            if (baseNativeInfo != null && baseNativeInfo.size() > 0) {
                logReqAdUse();
            }
            return baseNativeInfo;
        } catch (Throwable e) {
            return null;
        }
    }


    public void registerViewForInteraction(ViewGroup viewGroup, List<View> clickViews,
                                           final TAdNativeInfo tAdNativeInfo) {
        // A null info is ignored.
        if (tAdNativeInfo != null) {
            tAdNativeInfo.registerViewForInteraction(viewGroup, clickViews);
        }
    }

    public void unregisterView(final TAdNativeInfo tAdNativeInfo) {
        if (tAdNativeInfo != null) {
            tAdNativeInfo.unregisterView();
        }
    }
}

/*
 * Gives callers native ad data for a slot. createAdInstance supplies a NativeAdHandler as the pool
 * loader. getTAdNativeInfo reads one TAdNativeInfo from it, and getTAdNativeInfos reads up to a
 * limit. Both return null when the device is offline, when there is no loader, or on any
 * exception. They call logReqAdUse only when something came back. The register and unregister
 * methods pass view binding straight to the given TAdNativeInfo and ignore null.
 */
package com.zero.mediation.ad;

import app.ad.sdk.api.INativeAd;
import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import app.ad.sdk.pool.nativead.NativeAdHandler;
import app.ad.util.AdSwitches;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.NetUtil;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class TNativeAd extends TBaseAd<BaseNative> implements INativeAd {
    public String TAG = "TNativeAd";
    public int adSourceCode;

    public TNativeAd(Context context, String slotId) {
        super(context, slotId);
        adSourceCode = AdSwitches.getSwitchValue("admob");
    }

    @Override
    public boolean isSupportedAdType(int adType) {
        // Types 3 and 4 are both accepted, but getAdt reports only 3.
        return 3 == adType || 4 == adType;
    }

    @Override
    public BaseNative createAd(Context context, ResponseBody body, NetWork network) {
        return null;
    }

    @Override
    public void onAdsLoaded(List<BaseNative> ads) {

    }

    @Override
    public int getAdt() {
        return 3;
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }

    @Override
    public AdPoolLoader createAdInstance() {
        return new NativeAdHandler(slotId, mAdRequestBody);
    }

    /**
     * @return TAdNativeInfo
     */
    public final TAdNativeInfo getTAdNativeInfo() {
        // The network is checked first, so offline calls return null even when an ad is already
        // cached.
        if (!NetUtil.checkNetworkState()) {
            return null;
        }
        try {
            if (getCurrentAd() == null) {
                return null;
            }
            // The cast relies on getCurrentAd returning the NativeAdHandler built in
            // createAdInstance. Any other loader type throws here, and the method returns null.
            TAdNativeInfo adNativeInfo = ((NativeAdHandler) getCurrentAd()).getNativeInfo(slotId);
            if (adNativeInfo != null) {
                logReqAdUse();
            }
            return adNativeInfo;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public final ArrayList<TAdNativeInfo> getTAdNativeInfos(int limit) {
        if (!NetUtil.checkNetworkState()) {
            return null;
        }
        try {
            if (getCurrentAd() == null) {
                return null;
            }
            ArrayList<TAdNativeInfo> adNativeInfos = ((NativeAdHandler) getCurrentAd()).getNativeInfos(slotId, limit);
            // An empty list is returned as is but is not recorded through logReqAdUse.
            if (adNativeInfos != null && adNativeInfos.size() > 0){
                logReqAdUse();
            }
            return adNativeInfos;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public void registerViewForInteraction(ViewGroup nativeAdContainer, List<View> clickViews, TAdNativeInfo nativeInfo){
        if (nativeInfo != null){
            nativeInfo.registerViewForInteraction(nativeAdContainer, clickViews);
        }
    }

    public void unregisterView(TAdNativeInfo nativeInfo){
        if (nativeInfo != null) {
            nativeInfo.unregisterView();
        }
    }
}

package com.zero.common.bean;

import android.view.View;
import android.view.ViewGroup;

import com.zero.common.base.BaseNative;
import com.zero.common.interfacz.ICacheAd;

import java.util.List;

/**
 * One native ad handed to the app. It is made by a native adapter (a BaseNative) when its load
 * fills; registering a view reaches that adapter. Adapters may subclass it to keep their own ad.
 */
public class TAdNativeInfo implements ICacheAd {

    private NativeAdWrapper nativeAdWrapper;
    private final String cid;
    private final int adType;
    private final int adSource;
    private final String placementId;
    private double ecpmPrice;

    public TAdNativeInfo(BaseNative adImpl) {
        nativeAdWrapper = new NativeAdWrapper(adImpl);
        cid = adImpl.getCid();
        adType = adImpl.getAdType();
        adSource = adImpl.getAdSource();
        placementId = adImpl.getPlacementId();
        ecpmPrice = adImpl.getEcpmPrice();
    }

    /**
     * Null after release().
     */
    public NativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    /**
     * Lets the adapter render this ad into container and make clickViews clickable.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews) {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.getAdImpl().registerViewForInteraction(this, container, clickViews);
        }
    }

    public void unregisterView() {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.getAdImpl().unregisterView(this);
        }
    }

    /**
     * Unregisters the views and drops the link to the adapter; the ad can no longer be shown.
     */
    public void release() {
        unregisterView();
        nativeAdWrapper = null;
    }

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public int getAdSource() {
        return adSource;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public double getEcpmPrice() {
        return ecpmPrice;
    }

    @Override
    public void setEcpmPrice(double price) {
        ecpmPrice = price;
    }

    /**
     * The ad lives as long as the load that filled it; a released ad counts as expired.
     */
    @Override
    public boolean isExpired() {
        return nativeAdWrapper == null || nativeAdWrapper.getAdImpl().isExpired();
    }

    @Override
    public String toString() {
        return "TAdNativeInfo{adSource=" + adSource + ", placementId='" + placementId + "', ecpmPrice=" + ecpmPrice + "}";
    }
}

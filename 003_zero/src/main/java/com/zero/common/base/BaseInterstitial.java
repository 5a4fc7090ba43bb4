package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;

/**
 * Base of a network's interstitial adapter.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, TrackInfor trackInfor)}
 * (looked up by InterstialCacheHandler.createInterstitial).
 */
public abstract class BaseInterstitial extends BaseAd {

    public BaseInterstitial(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
    }

    /** Shows the loaded interstitial full screen. */
    protected abstract void onShowAd();

    public void show() {
        onShowAd();
    }
}

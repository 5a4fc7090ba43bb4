package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;

/**
 * Base of a network's rewarded video adapter.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, TrackInfor trackInfor)}
 * (looked up by RewardedCacheHandler.createExecuter).
 */
public abstract class BaseRewarded extends BaseAd {

    public BaseRewarded(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
    }

    /** Shows the loaded video full screen. */
    protected abstract void onShowAd();

    public void show() {
        onShowAd();
    }

    /** Called by the adapter when the reward is earned. */
    protected void notifyRewarded() {
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onRewarded();
        }
    }
}

package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

/**
 * Base of a network's entirety adapter.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, EntiretyAdsize adSize, TrackInfor trackInfor)}
 * (looked up by TEntiretyAd.createEntirety).
 */
public abstract class BaseEntirety extends BaseAd {

    protected EntiretyAdsize mAdSize;

    public BaseEntirety(Context context, String cid, String placementId, EntiretyAdsize adSize, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
        mAdSize = adSize;
    }

    /** Puts the loaded ad into container; gifView may be null. */
    protected abstract void onShowAd(WrapTadView container, ICustomGifView gifView);

    public void show(WrapTadView container) {
        show(container, null);
    }

    public void show(WrapTadView container, ICustomGifView gifView) {
        onShowAd(container, gifView);
    }

    /**
     * How long a filled ad stays valid, in ms (the ttl).
     */
    public long getValidTimeLimit() {
        return mTtl * 1000L;
    }
}

package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

/**
 * Base of a network's splash adapter.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, TrackInfor trackInfor)}
 * (looked up by SplashCacheHandler.instantiateAd). It tells mOnSkipListener, when set, of a skip.
 */
public abstract class BaseSplash extends BaseAd {

    protected OnSkipListener mOnSkipListener;

    public BaseSplash(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
    }

    /** Puts the loaded splash into container; gifView may be null. */
    protected abstract void onShowAd(WrapTadView container, ICustomGifView gifView);

    public void show(WrapTadView container, ICustomGifView gifView) {
        onShowAd(container, gifView);
    }

    public void setOnSkipListener(OnSkipListener listener) {
        mOnSkipListener = listener;
    }
}

package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

/**
 * Base of a network's banner adapter.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, int bannerType, TrackInfor trackInfor)}
 * (looked up by BannerCacheHandler.createBanner). bannerType: 0 320x50, 1 and 3 height 90, 2 height 250.
 */
public abstract class BaseBanner extends BaseAd {

    protected int mBannerType;

    public BaseBanner(Context context, String cid, String placementId, int bannerType, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
        mBannerType = bannerType;
    }

    /** Puts the loaded banner into container; gifView may be null. */
    protected abstract void onShowAd(WrapTadView container, ICustomGifView gifView);

    public void show(WrapTadView container) {
        show(container, null);
    }

    public void show(WrapTadView container, ICustomGifView gifView) {
        onShowAd(container, gifView);
    }
}

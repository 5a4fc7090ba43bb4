// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its banner, a placeholder view.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class TanBanner extends BaseBanner {

    private View mView;

    private final Runnable mLoad = TanPlaceholder.answer(mPlacementId, this::notifyLoaded, this::notifyError);

    public TanBanner(Context context, String cid, String placementId, int bannerType, TrackInfor trackInfor) {
        super(context, cid, placementId, bannerType, trackInfor);
    }

    @Override
    protected void onLoadAd() {
        TanPlaceholder.MAIN.post(mLoad);
    }

    @Override
    protected void onStopLoader() {
        TanPlaceholder.MAIN.removeCallbacks(mLoad);
    }

    @Override
    protected void onDestroyAd() {
        TanPlaceholder.MAIN.removeCallbacks(mLoad);
        TanPlaceholder.remove(mContext, mView);
        mView = null;
    }

    @Override
    protected void onShowAd(WrapTadView container, ICustomGifView gifView) {
        TanPlaceholder.remove(mContext, mView);
        mView = TanPlaceholder.view(container.getContext(), mPlacementId, Color.BLUE, v -> notifyClicked(), v -> {
            TanPlaceholder.remove(mContext, mView);
            notifyClosed();
        });
        // banner type 0: 320x50, 2: height 250, 1 and 3: height 90 (dp)
        int height = mBannerType == 0 ? 50 : mBannerType == 2 ? 250 : 90;
        container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * container.getResources().getDisplayMetrics().density));
        notifyShow();
    }
}

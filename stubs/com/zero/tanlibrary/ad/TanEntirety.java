// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its entirety ad, a placeholder view of the
// size the app asked for.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class TanEntirety extends BaseEntirety {

    private View mView;

    private final Runnable mLoad = TanPlaceholder.answer(mPlacementId, this::notifyLoaded, this::notifyError);

    public TanEntirety(Context context, String cid, String placementId, EntiretyAdsize adSize, TrackInfor trackInfor) {
        super(context, cid, placementId, adSize, trackInfor);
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
        mView = TanPlaceholder.view(container.getContext(), mPlacementId, Color.CYAN, v -> notifyClicked(), v -> {
            TanPlaceholder.remove(mContext, mView);
            notifyClosed();
        });
        if (mAdSize != null) {
            container.addView(mView, mAdSize.getWidth(), mAdSize.getHeight());
        } else {
            container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        notifyShow();
    }
}

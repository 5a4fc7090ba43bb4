// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its splash ad, a placeholder view whose
// "X" is the skip button.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class TanSplash extends BaseSplash {

    private View mView;

    private final Runnable mLoad = TanPlaceholder.answer(mPlacementId, this::notifyLoaded, this::notifyError);

    public TanSplash(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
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
        mView = TanPlaceholder.view(container.getContext(), mPlacementId, Color.RED, v -> notifyClicked(), v -> {
            TanPlaceholder.remove(mContext, mView);
            if (mOnSkipListener != null) {
                mOnSkipListener.onSkip();
            }
            notifyClosed();
        });
        container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        notifyShow();
    }
}

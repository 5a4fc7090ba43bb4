// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its rewarded video, a full-screen
// placeholder in a window of its own; the "video" ends at once (reward), the "X" closes it.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zero.common.base.BaseRewarded;
import com.zero.common.bean.TrackInfor;

public class TanRewarded extends BaseRewarded {

    private View mView;

    private final Runnable mLoad = TanPlaceholder.answer(mPlacementId, this::notifyLoaded, this::notifyError);

    private final Runnable mReward = new Runnable() {
        @Override
        public void run() {
            notifyRewarded();
        }
    };

    public TanRewarded(Context context, String cid, String placementId, TrackInfor trackInfor) {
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
        TanPlaceholder.MAIN.removeCallbacks(mReward);
        TanPlaceholder.remove(mContext, mView);
        mView = null;
    }

    @Override
    protected void onShowAd() {
        TanPlaceholder.remove(mContext, mView);
        mView = TanPlaceholder.view(mContext, mPlacementId, Color.YELLOW, v -> notifyClicked(), v -> {
            TanPlaceholder.remove(mContext, mView);
            notifyClosed();
        });
        TanPlaceholder.addWindow(mContext, mView);
        notifyShow();
        TanPlaceholder.MAIN.post(mReward);
    }
}

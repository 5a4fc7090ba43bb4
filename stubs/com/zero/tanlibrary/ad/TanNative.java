// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its native ads; registering a view renders a
// placeholder into the app's container and makes the click views clickable.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TanNative extends BaseNative {

    /** Per registered ad: the placeholder first, then the app's click views. */
    private final HashMap<TAdNativeInfo, List<View>> mViews = new HashMap<>();

    private final Runnable mLoad = TanPlaceholder.answer(mPlacementId, () -> {
        List<TAdNativeInfo> infos = new ArrayList<>();
        for (int i = 0; i < mRequestNum; i++) {
            infos.add(new TAdNativeInfo(TanNative.this));
        }
        notifyLoaded(infos);
    }, this::notifyError);

    public TanNative(Context context, String cid, String placementId, int requestNum, int adType, TrackInfor trackInfor) {
        super(context, cid, placementId, requestNum, adType, trackInfor);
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
        for (TAdNativeInfo info : new ArrayList<>(mViews.keySet())) {
            onUnregisterView(info);
        }
    }

    @Override
    protected void onRegisterView(TAdNativeInfo info, ViewGroup container, List<View> clickViews) {
        onUnregisterView(info);
        List<View> views = new ArrayList<>();
        views.add(TanPlaceholder.view(container.getContext(), mPlacementId, Color.GREEN, v -> notifyClicked(), null));
        container.addView(views.get(0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> notifyClicked());
                views.add(view);
            }
        }
        mViews.put(info, views);
        notifyShow();
    }

    @Override
    protected void onUnregisterView(TAdNativeInfo info) {
        List<View> views = mViews.remove(info);
        if (views == null) {
            return;
        }
        TanPlaceholder.remove(mContext, views.get(0));
        for (int i = 1; i < views.size(); i++) {
            views.get(i).setOnClickListener(null);
        }
    }
}

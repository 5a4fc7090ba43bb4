package com.zero.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a network's native adapter. A fill is reported with notifyLoaded(List) of
 * TAdNativeInfo made with {@code new TAdNativeInfo(this)}.
 * An adapter must have the public constructor
 * {@code Xxx(Context context, String cid, String placementId, int requestNum, int adType, TrackInfor trackInfor)}
 * (looked up by NativeCacheHandler.instantiateAd); requestNum (at least 1) is how many ads to load.
 */
public abstract class BaseNative extends BaseAd {

    protected int mRequestNum;
    protected int mChoicesPosition;

    public BaseNative(Context context, String cid, String placementId, int requestNum, int adType, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
        mRequestNum = requestNum;
        mAdType = adType;
    }

    /** Renders info into container and makes clickViews clickable. */
    protected abstract void onRegisterView(TAdNativeInfo info, ViewGroup container, List<View> clickViews);

    /** Undoes onRegisterView for info. */
    protected abstract void onUnregisterView(TAdNativeInfo info);

    public void registerViewForInteraction(TAdNativeInfo info, ViewGroup container, List<View> clickViews) {
        onRegisterView(info, container, clickViews);
    }

    public void unregisterView(TAdNativeInfo info) {
        onUnregisterView(info);
    }

    public void setChoicesPosition(int choicesPosition) {
        mChoicesPosition = choicesPosition;
    }

    /**
     * Reports the filled native ads. They are passed on as an ArrayList, which the cache handlers
     * keep as the cache value.
     */
    protected void notifyLoaded(List<TAdNativeInfo> infos) {
        mLoaded = true;
        mLoadedTime = System.currentTimeMillis();
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onAllianceLoad(new ArrayList<>(infos));
        }
    }
}

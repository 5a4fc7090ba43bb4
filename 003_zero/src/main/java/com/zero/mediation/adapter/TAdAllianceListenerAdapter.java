/*
 * Relays load, error and interaction callbacks to an optional downstream TAdAllianceListener while
 * keeping the owning TBaseAd's state in step. Load and error callbacks first stop the ad's timer,
 * set its loaded and loading flags and log a response code, and only then forward. The other
 * callbacks only log and forward. Nothing is forwarded while no downstream listener is attached.
 */
package com.zero.mediation.adapter;

import androidx.annotation.NonNull;

import com.transsion.core.log.LogUtils;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.TBaseAd;

import java.util.List;

public class TAdAllianceListenerAdapter extends TAdAllianceListener {


    /**
     * Downstream listener. It may be null, or be set or replaced later through
     * setAllianceListener; while it is null, events are logged but not passed on.
     */
    public TAdAllianceListener tadListener;
    /**
     * Ad whose timer, flags and response log are updated by the load and error callbacks, each of
     * which skips that step if this is null.
     */
    public TBaseAd tBaseAd;

    public String TAG = TAdAllianceListenerAdapter.class.getSimpleName();
    /**
     * Tag for the extra log line that is written only when a callback is actually forwarded.
     */
    public String TAG_CB = "AdCallback";

    public TAdAllianceListenerAdapter(@NonNull TBaseAd tBaseAd) {
        this.tBaseAd = tBaseAd;
    }
    public TAdAllianceListenerAdapter(TAdAllianceListener listener, @NonNull TBaseAd tBaseAd) {
        this.tadListener = listener;
        this.tBaseAd = tBaseAd;
    }

    public void setAllianceListener(TAdAllianceListener listener) {
        this.tadListener = listener;
    }

    @Override
    public void onAllianceLoad() {
        if (null != tBaseAd) {
            // Ad state is updated before forwarding, so the downstream listener already sees the
            // ad as loaded and not loading. 0 is the response code logged for a successful load.
            tBaseAd.stopTimer();
            tBaseAd.setLoaded(true);
            tBaseAd.setLoading(false);
            tBaseAd.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad load");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onAllianceLoad()");
            tadListener.onAllianceLoad();
        }
    }

    @Override
    public void onAllianceLoad(List<TAdNativeInfo> list) {
        if (null != tBaseAd) {
            tBaseAd.stopTimer();
            tBaseAd.setLoaded(true);
            tBaseAd.setLoading(false);
            tBaseAd.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad  load");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onAllianceLoad() : " + list);
            tadListener.onAllianceLoad(list);
        }
    }

    @Override
    public void onAllianceError(TAdErrorCode code) {
        if (null != tBaseAd) {
            tBaseAd.stopTimer();
            tBaseAd.setLoaded(false);
            tBaseAd.setLoading(false);
            // The error's own code is logged instead of 0, so code must not be null whenever an ad
            // is attached.
            tBaseAd.logReqAdResponse(code.getErrorCode());
        }
        AdLogUtil.Log().d(TAG, "on alliance error");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onAllianceError() : " + code.toString());
            tadListener.onAllianceError(code);
        }
    }

    @Override
    public void onAllianceStart() {
        // Unlike the load and error callbacks, this one changes no ad state and writes no log; it
        // only forwards.
        if (null != tadListener) {
            tadListener.onAllianceStart();
        }
    }

    @Override
    public void onShow() {
        AdLogUtil.Log().d(TAG, "on show");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onShow()");
            tadListener.onShow();
        }
    }

    @Override
    public void onClicked() {
        AdLogUtil.Log().d(TAG, "on click");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onClicked()");
            tadListener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        AdLogUtil.Log().d(TAG, "on close");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onClosed()");
            tadListener.onClosed();
        }
    }

    @Override
    public void onRewarded() {
        AdLogUtil.Log().d(TAG, "on rewarded");
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onRewarded()");
            tadListener.onRewarded();
        }
    }

    @Override
    public void onClickIntercept(InterceptAdapter inter) {
        if (null != tadListener) {
            LogUtils.d(TAG_CB, ">>> onClickIntercept() : " + inter.toString());
            tadListener.onClickIntercept(inter);
        }
    }
}

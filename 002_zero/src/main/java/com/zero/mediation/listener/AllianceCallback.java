/*
 * Sits between the ad networks' callbacks and the app's TAdAllianceListener, updating the owning
 * BaseAd before forwarding each event. Both load variants stop the ad's timer, mark it loaded and
 * not loading, and log response code 0. An error does the same, but marks the ad not loaded and
 * logs the error's own code. The other events are only logged and forwarded; the app listener is
 * optional, and without it the BaseAd state still changes.
 */
package com.zero.mediation.listener;

import android.support.annotation.NonNull;

import com.transsion.core.log.LogUtils;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;

import java.util.List;

/**
 * 联盟平台回调，集中处理回调数据
 */
public class AllianceCallback extends TAdAllianceListener {

    private String TAG = "TAdAllianceListenerAdapter";
    private BaseAd ad;
    private TAdAllianceListener listener;
    /**
     * Separate tag for forwarded events, written through LogUtils only when a listener is set.
     */
    private String callbackTag = "AdCallback";

    public AllianceCallback(@NonNull BaseAd baseAd) {
        ad = baseAd;
    }

    public void setAllianceListener(TAdAllianceListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAllianceLoad() {
        if (ad != null) {
            // The ad's state is updated before the app is told, so a listener that checks the ad
            // already sees it as loaded.
            ad.stopTimer();
            ad.setLoaded(true);
            ad.setLoading(false);
            // 0 is logged as the success code.
            ad.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad load");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceLoad()");
            listener.onAllianceLoad();
        }
    }

    @Override
    public void onAllianceLoad(List<TAdNativeInfo> infors) {
        // Same state changes as the no-argument variant; the info list is only forwarded.
        if (ad != null) {
            ad.stopTimer();
            ad.setLoaded(true);
            ad.setLoading(false);
            ad.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad  load");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceLoad() : " + infors);
            listener.onAllianceLoad(infors);
        }
    }

    @Override
    public void onAllianceError(TAdErrorCode tAdErrorCode) {
        if (ad != null) {
            ad.stopTimer();
            // Clearing loaded lets MediationCallback forward later mediation events again.
            ad.setLoaded(false);
            ad.setLoading(false);
            ad.logReqAdResponse(tAdErrorCode.getErrorCode());
        }
        AdLogUtil.Log().d(TAG, "on alliance error");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceError() : " + tAdErrorCode.toString());
            listener.onAllianceError(tAdErrorCode);
        }
    }

    @Override
    public void onAllianceStart() {
        // Forwarded without logging or touching the ad's state.
        if (listener != null) {
            listener.onAllianceStart();
        }
    }

    @Override
    public void onShow() {
        AdLogUtil.Log().d(TAG, "on show");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onShow()");
            listener.onShow();
        }
    }

    @Override
    public void onClicked() {
        AdLogUtil.Log().d(TAG, "on click");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onClicked()");
            listener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        AdLogUtil.Log().d(TAG, "on close");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onClosed()");
            listener.onClosed();
        }
    }

    @Override
    public void onRewarded() {
        AdLogUtil.Log().d(TAG, "on rewarded");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onRewarded()");
            listener.onRewarded();
        }
    }

    @Override
    public void onClickIntercept(InterceptAdapter delegate) {
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onClickIntercept() : " + delegate.toString());
            listener.onClickIntercept(delegate);
        }
    }
}

/*
 * Forwards mediation events to the app's TAdMediationListener only while the owning BaseAd is not
 * marked loaded; from then on, error, start, load and time-out events are dropped. Error and
 * time-out also clear the ad's loading flag, whether or not the event is forwarded. Error also
 * stops the ad's timer.
 */
package com.zero.mediation.listener;

import android.support.annotation.NonNull;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;

/**
 * 调度平台的回调，集中处理回调数据
 */
public class MediationCallback extends TAdMediationListener {
    private String TAG = "TAdAllianceListenerAdapter";
    private BaseAd ad;
    /**
     * Optional; events are dropped while it is unset.
     */
    private TAdMediationListener listener;

    public MediationCallback(@NonNull BaseAd baseAd) {
        ad = baseAd;
    }

    public void setMediationListener(TAdMediationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMediationError(TAdErrorCode tAdErrorCode) {
        // State is updated before the loaded check, so a late error still ends loading even when
        // it is not forwarded.
        if(ad != null) {
            ad.stopTimer();
            ad.setLoading(false);
        }
        AdLogUtil.Log().d(TAG, "on mediation error");
        // Once AllianceCallback has marked the ad loaded, a later mediation error is not passed
        // on.
        if (ad.isLoaded()) return;
        if (listener != null) {
            listener.onMediationError(tAdErrorCode);
        }
    }

    @Override
    public void onMediationStartLoad() {
        AdLogUtil.Log().d(TAG, "on mediation start");
        if (ad.isLoaded()) return;
        if (listener != null) {
            listener.onMediationStartLoad();
        }
    }

    @Override
    public void onMediationLoad(int sourceId) {
        AdLogUtil.Log().d(TAG, "on mediation is load");
        if (ad.isLoaded()) return;
        if (listener != null) {
            listener.onMediationLoad(sourceId);
        }
    }

    @Override
    public void onTimeOut() {
        AdLogUtil.Log().d(TAG, "on mediation time out");
        if (ad != null) {
            // A time-out clears loading but neither stops the timer nor changes the loaded flag.
            ad.setLoading(false);
        }
        if (ad.isLoaded()) return;
        if (listener != null) {
            listener.onTimeOut();
        }
    }

}

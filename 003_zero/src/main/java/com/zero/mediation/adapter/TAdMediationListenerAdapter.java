/*
 * Forwards one ad's mediation callbacks (start, load, error, timeout) to a wrapped listener,
 * logging each and dropping it once the TBaseAd reports loaded. The error and timeout paths also
 * reset the ad's loading state before that check, and the error path stops its timer. The wrapped
 * listener can be given at construction or later through setMediationListener; while it is null,
 * callbacks are only logged.
 */
package com.zero.mediation.adapter;

import androidx.annotation.NonNull;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.TBaseAd;

/**
 * desc : 广告调度监听
 */
public class TAdMediationListenerAdapter extends TAdMediationListener {

   public TAdMediationListener tadListener;

   public String TAG = "TAdAllianceListenerAdapter";

   public TBaseAd tBaseAd;

   public TAdMediationListenerAdapter(@NonNull TBaseAd tBaseAd) {
      this.tBaseAd = tBaseAd;
   }

   public TAdMediationListenerAdapter(TAdMediationListener listener, @NonNull TBaseAd tBaseAd) {
      this.tadListener = listener;
      this.tBaseAd = tBaseAd;
   }


   public void setMediationListener(TAdMediationListener listener) {
      this.tadListener = listener;
   }

   @Override
   public void onMediationError(TAdErrorCode code) {

      // The timer and loading flag are reset before the loaded check, so the ad's state is cleared
      // even when the error itself is not forwarded.
      if (tBaseAd != null) {
         tBaseAd.stopTimer();
         tBaseAd.setLoading(false);
      }

      AdLogUtil.Log().d(TAG, "on mediation error");
      // Once the ad has loaded, later callbacks stop here, so the outer listener does not hear an
      // error after a success.
      if (tBaseAd.isLoaded()) {
         return;
      }

      if (tadListener != null) {
         tadListener.onMediationError(code);
      }
   }

   @Override
   public void onMediationStartLoad() {

      AdLogUtil.Log().d(TAG, "on mediation start");
      if (tBaseAd.isLoaded()) {
         return;
      }

      if (tadListener != null) {
         tadListener.onMediationStartLoad();
      }
   }

   @Override
   public void onMediationLoad(int source) {

      AdLogUtil.Log().d(TAG, "on mediation is load");
      if (tBaseAd.isLoaded()) {
         return;
      }

      if (tadListener != null) {
         tadListener.onMediationLoad(source);
      }
   }

   @Override
   public void onTimeOut() {

      AdLogUtil.Log().d(TAG, "on mediation time out");

      // Unlike the error path, only the loading flag is cleared; the timer is not stopped here.
      if (tBaseAd != null) {
         tBaseAd.setLoading(false);
      }

      if (tBaseAd.isLoaded()) {
         return;
      }

      if (tadListener != null) {
         tadListener.onTimeOut();
      }
   }
}

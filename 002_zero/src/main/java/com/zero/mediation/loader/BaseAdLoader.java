/*
 * Base for ad loaders: it keeps the request body, the ad being driven and an optional timeout
 * timer. loadAd hands the body to the ad and starts the ad's load, and destroy tears all three
 * down. setRequestBody and currentAd must be in place before loadAd, because loadAd calls the ad
 * without a null check. The nested listener relays each alliance callback to the listener carried
 * by whichever body it holds at the time of the call.
 */
package com.zero.mediation.loader;

import android.support.annotation.NonNull;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.util.TimeoutTimer;

import java.util.List;

public abstract class BaseAdLoader <T extends Iad>{
    protected TAdRequestBody requestBody;// 广告请求属性

    /**
     * Must be set before loadAd, which calls it without a null check; destroy releases and clears
     * it.
     */
    protected T currentAd;
    protected TimeoutTimer timer;


    public final void setRequestBody(@NonNull TAdRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public final void setTimer(TimeoutTimer timer) {
        this.timer = timer;
    }

    /**
     * Resets the pending task and drops the reference. Later calls, including the one from
     * destroy, then do nothing until setTimer supplies a new timer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
    }


    public void loadAd() {
        // The body comes through the getRequestBody hook, so a subclass can hand the ad a
        // different body from the stored one without changing loadAd.
        currentAd.setRequestBody(getRequestBody(requestBody));
        currentAd.loadAd();
    }

    public void destroy() {
        // The ad is destroyed while the reference still exists, then the references are cleared,
        // and the timer is stopped last.
        if(currentAd!=null) currentAd.destroyAd();
        requestBody = null;
        currentAd = null;
        stopTimer();
    }

    /**
     * Ignores its argument and returns the stored field, which is the same object loadAd passes
     * in.
     */
    protected TAdRequestBody getRequestBody(TAdRequestBody body){
        return requestBody;
    }

    /**
     * Looks up the target listener on each call, so setRequestBody redirects later callbacks.
     * With a null body, every callback is dropped.
     */
    public static class ForwardingAllianceListener extends TAdAllianceListener {

        protected TAdRequestBody requestBody;

        public ForwardingAllianceListener(@NonNull TAdRequestBody body) {
            this.requestBody = body;
        }

        public void setRequestBody(TAdRequestBody body) {
            this.requestBody = body;
        }

        private TAdAllianceListener getListener() {
            if (requestBody != null) {
                return requestBody.getAllianceListener();
            }
            return null;
        }

        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onAllianceError(errorCode);
            }
        }

        @Override
        public void onShow() {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onClicked() {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onClosed();
            }
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> ad) {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onAllianceLoad(ad);
            }
        }

        @Override
        public void onRewarded() {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onRewarded();
            }
        }

        @Override
        public void onClickIntercept(InterceptAdapter adapter) {
            TAdAllianceListener listener = getListener();
            if (listener != null) {
                listener.onClickIntercept(adapter);
            }
        }
    }

}

/*
 * Holds one ad load attempt (the executer of type T, the request body it serves and an optional
 * timer) and releases all three together in destroy. The nested listener forwards every ad event
 * to whatever alliance listener its current request body carries. Because that body can be swapped
 * with setTAdRequestBody, an ad built for one request can later report to another. Each forwarded
 * event is dropped silently when the body or its listener is null.
 */
package com.zero.mediation.handler;

import androidx.annotation.NonNull;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.util.RunTimer;

import java.util.List;

public abstract class LoadHandler<T extends Iad> {
    public T mExecuter;
    public TAdRequestBody requestBody;
    public RunTimer timer;

    public final void setRequestBody(@NonNull TAdRequestBody body) {
        requestBody = body;
    }

    public final void setTimer(RunTimer runTimer) {
        timer = runTimer;
    }

    /**
     * Resetting the timer task before dropping the reference keeps a pending timeout from running
     * after the handler is done; a second call sees null and does nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
    }

    /**
     * The executer's ad is destroyed before its reference is cleared, since clearing first would
     * skip destroyAd; the timer is stopped last.
     */
    public void destroy() {
        if (mExecuter != null) {
            mExecuter.destroyAd();
        }
        requestBody = null;
        mExecuter = null;
        stopTimer();
    }

    public static class WrapTAdAllianceListener extends TAdAllianceListener {

        public TAdRequestBody request;

        public WrapTAdAllianceListener(@NonNull TAdRequestBody request) {
            this.request = request;
        }

        /**
         * Looks the listener up at each event instead of caching it, so a body replaced through
         * setTAdRequestBody takes effect for the next event.
         */
        private TAdAllianceListener getAllianceListener() {
            if (request != null) return request.getAllianceListener();
            return null;
        }

        /**
         * The cache handlers call this to redirect a cached ad's events to the request that takes
         * it from the cache.
         */
        public void setTAdRequestBody(TAdRequestBody body) {
            this.request = body;
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> list) {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onAllianceLoad(list);
            }
        }

        @Override
        public void onRewarded() {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onRewarded();
            }
        }

        @Override
        public void onClickIntercept(InterceptAdapter adapter) {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onClickIntercept(adapter);
            }
        }

        @Override
        public void onAllianceError(TAdErrorCode error) {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onAllianceError(error);
            }
        }


        @Override
        public void onShow() {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            TAdAllianceListener allianceListener = getAllianceListener();
            if (allianceListener != null) {
                allianceListener.onClosed();
            }
        }

    }
}

/*
 * Holds the state of one ad run (its request, the ad object of type T and an optional timer) and
 * tears it all down in destroy. The nested proxy is a listener with no callbacks of its own. Each
 * event is looked up on whatever request the proxy currently points to and forwarded there.
 * Repointing it with setRequest therefore moves all later events of an already built ad to a new
 * caller.
 */
package ad.pool;

import android.support.annotation.NonNull;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;

import app.ad.util.ScheduleTimer;

import java.util.List;

/**
 * 一个广告处理类
 */
public abstract class BaseAdHandler<T extends Iad> {
    /**
     * 请求
     */
    public TAdRequestBody requestBody;
    /**
     * 运行广告
     */
    public T ad;
    /**
     * 定时器
     */
    public ScheduleTimer timerTask;

    /**
     * 绑定广告请求
     */
    public final void setRequestBody(@NonNull TAdRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public final void setTimerTask(ScheduleTimer timerTask) {
        this.timerTask = timerTask;
    }

    /**
     * 关闭定时任务
     */
    public void stopTimer() {
        // Resets the timer and drops the reference, so a second call finds null and does nothing.
        if (timerTask != null) {
            timerTask.resetTimerTask();
            timerTask = null;
        }
    }

    /**
     * Destroys the ad before clearing the fields, then stops the timer; every step checks for null
     * first, so a repeated call only reassigns nulls.
     */
    public void destroy() {
        if (ad != null) {
            ad.destroyAd();
        }
        requestBody = null;
        ad = null;
        stopTimer();
    }

    /**
     * 监听代理
     */
    public static class AllianceListenerProxy extends TAdAllianceListener {

        /**
         * Mutable target: handlers swap it when a cached ad is handed to a new request, and every
         * callback reads it at the moment the event arrives.
         */
        public TAdRequestBody request;

        public AllianceListenerProxy(@NonNull TAdRequestBody request) {
            this.request = request;
        }

        public void setRequest(TAdRequestBody request) {
            this.request = request;
        }

        @Override
        public void onAllianceError(TAdErrorCode tAdErrorCode) {
            // Events that arrive when no request or no listener is bound are dropped without
            // notice.
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onAllianceError(tAdErrorCode);
            }
        }

        @Override
        public void onShow() {
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onClosed();
            }
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> nativeInfoList) {
            // The loaded native info list is not passed on; the target receives the no-argument
            // onAllianceLoad.
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onAllianceLoad();
            }
        }

        @Override
        public void onRewarded() {
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onRewarded();
            }
        }

        @Override
        public void onClickIntercept(InterceptAdapter adapter) {
            TAdAllianceListener adListener = getAllianceListener();
            if (adListener != null) {
                adListener.onClickIntercept(adapter);
            }
        }

        /**
         * Returns null when request is null or the request carries no listener, which is why each
         * callback tests for null before forwarding.
         */
        public final TAdAllianceListener getAllianceListener() {
            TAdAllianceListener adListener = null;
            if (request != null) {
                adListener = request.getAllianceListener();
            }
            return adListener;
        }
    }
}

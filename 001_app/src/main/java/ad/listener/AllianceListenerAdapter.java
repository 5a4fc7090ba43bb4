/*
 * Wraps a caller-supplied alliance listener. Load and error callbacks first update the owning ad
 * request: they stop its timer, mark it loaded or not, clear its loading flag and log a response
 * code, then log and forward the call. Show, click, close, reward and click-intercept callbacks
 * are only logged and forwarded, leaving the request untouched. The wrapped listener may be set at
 * any time, and each callback skips forwarding while it is null.
 */
package ad.listener;

import app.ad.mediation.TBaseAd;

import android.support.annotation.NonNull;

import com.transsion.core.log.LogUtils;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;

import java.util.List;

public class AllianceListenerAdapter extends TAdAllianceListener {
    public TAdAllianceListener listener;
    public String TAG = "TAdAllianceListenerAdapter";
    public String callbackTag = "AdCallback";
    public TBaseAd request;

    public AllianceListenerAdapter(@NonNull TBaseAd request) {
        this.request = request;
    }

    public void setAllianceListener(TAdAllianceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAllianceLoad() {
        if (null != request) {
            request.stopTimer();
            request.setLoaded(true);
            request.setLoading(false);
            request.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad load");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceLoad()");
            listener.onAllianceLoad();
        }
    }

    @Override
    public void onAllianceLoad(List<TAdNativeInfo> adList) {
        if (null != request) {
            request.stopTimer();
            request.setLoaded(true);
            request.setLoading(false);
            request.logReqAdResponse(0);
        }
        AdLogUtil.Log().d(TAG, "on alliance ad  load");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceLoad() : " + adList);
            listener.onAllianceLoad(adList);
        }
    }

    @Override
    public void onAllianceError(TAdErrorCode errorCode) {
        // Marks the request not loaded and records the error's numeric code as the response code.
        // A later mediation callback therefore sees this request as unloaded.
        if (null != request) {
            request.stopTimer();
            request.setLoaded(false);
            request.setLoading(false);
            request.logReqAdResponse(errorCode.getErrorCode());
        }
        AdLogUtil.Log().d(TAG, "on alliance error");
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onAllianceError() : " + errorCode.toString());
            listener.onAllianceError(errorCode);
        }
    }

    @Override
    public void onAllianceStart() {
        // Forwarded without logging and without touching the request.
        if (listener != null)
            listener.onAllianceStart();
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
    public void onClickIntercept(InterceptAdapter adapter) {
        if (listener != null) {
            LogUtils.d(callbackTag, ">>> onClickIntercept() : " + adapter.toString());
            listener.onClickIntercept(adapter);
        }
    }
}

/*
 * Wraps a mediation listener and drops start, load, error and timeout callbacks once the owning
 * request is marked loaded. A caller that already has a loaded ad therefore hears of no later
 * failure or repeated load. Errors also stop the request timer and clear its loading flag;
 * timeouts clear only the loading flag.
 */
package ad.listener;

import app.ad.mediation.TBaseAd;

import android.support.annotation.NonNull;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.AdLogUtil;

public class MediationListenerAdapter extends TAdMediationListener {
    public TAdMediationListener listener;
    public TBaseAd request;
    public String TAG = "TAdAllianceListenerAdapter";

    public MediationListenerAdapter(@NonNull TBaseAd request) {
        this.request = request;
    }

    public void setMediationListener(TAdMediationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMediationError(TAdErrorCode errorCode) {
        if (null != request) {
            // The timer is stopped and loading cleared before the loaded check, so both take
            // effect even when the error itself is then ignored.
            request.stopTimer();
            request.setLoading(false);
        }
        AdLogUtil.Log().d(TAG, "on mediation error");

        if (request.isLoaded()) {
            // ignore the error callback.
            return;
        }
        if (listener != null)
            listener.onMediationError(errorCode);
    }

    @Override
    public void onMediationStartLoad() {
        AdLogUtil.Log().d(TAG, "on mediation start");
        if (request.isLoaded()) {
            // already loaded, ignore the callback.
            return;
        }
        if (listener != null)
            listener.onMediationStartLoad();
    }


    @Override
    public void onMediationLoad(int price) {
        AdLogUtil.Log().d(TAG, "on mediation is load");
        if (request.isLoaded()) {
            // already loaded, ignore the callback.
            return;
        }

        if (listener != null)
            listener.onMediationLoad(price);
    }

    @Override
    public void onTimeOut() {
        AdLogUtil.Log().d(TAG, "on mediation time out");
        // Unlike the error path, the timer is not stopped here.
        if (null != request)
            request.setLoading(false);

        if (request.isLoaded()) {
            // already loaded, ignore the timeout callback.
            return;
        }
        if (null != this.listener)
            this.listener.onTimeOut();
    }
}

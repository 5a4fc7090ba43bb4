package com.zero.common.interfacz;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;

import java.util.List;

/**
 * Callbacks of an ad load and of the ad shown afterwards. Error, show, click and close must be
 * implemented; the others do nothing unless overridden.
 */
public abstract class TAdAllianceListener {

    public TAdAllianceListener() {
    }

    /**
     * An ad has been filled (every ad type except native with a list).
     */
    public void onAllianceLoad() {
    }

    /**
     * Native ads have been filled.
     */
    public void onAllianceLoad(List<TAdNativeInfo> list) {
    }

    /**
     * The load failed; error is never null.
     */
    public abstract void onAllianceError(TAdErrorCode error);

    /**
     * The networks of the slot start loading.
     */
    public void onAllianceStart() {
    }

    public abstract void onShow();

    public abstract void onClicked();

    public abstract void onClosed();

    /**
     * A rewarded ad has earned its reward.
     */
    public void onRewarded() {
    }

    /**
     * A click was intercepted; adapter is never null.
     */
    public void onClickIntercept(InterceptAdapter adapter) {
    }
}

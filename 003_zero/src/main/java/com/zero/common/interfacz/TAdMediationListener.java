package com.zero.common.interfacz;

import com.zero.common.bean.TAdErrorCode;

/**
 * Callbacks of the mediation step: reading the slot's network config before the networks load.
 */
public abstract class TAdMediationListener {

    public TAdMediationListener() {
    }

    public abstract void onMediationError(TAdErrorCode code);

    public abstract void onMediationStartLoad();

    /**
     * @param source 0 when the config came from the cache, 1 when it came from the network
     */
    public abstract void onMediationLoad(int source);

    public abstract void onTimeOut();
}

/*
 * Holds the listener and slot id shared by all request types, and exposes fluent setters that
 * return the concrete subclass through the self-type parameter.
 */
package com.zero.mediation.request;

import com.zero.mediation.listener.ResponseListener;

public abstract class BaseRequest<T extends BaseRequest> {

    protected ResponseListener responseListener = null;
    protected String slotId = "0";

    /**
     * @param listener ResponseListener
     * @return BaseRequest
     */
    @SuppressWarnings("unchecked")
    public T setResponseListener(ResponseListener listener) {
        responseListener = listener;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSlotId(String slotid) {
        slotId = slotid;
        return (T) this;
    }

    /**
     * Clearing the field makes later callbacks in subclasses that check responseListener skip
     * delivery.
     */
    public void cancelRequest() {
        responseListener = null;
    }

    public void netRequestPreExecute() {
        netRequestPosExecute();
    }

    protected abstract void netRequestPosExecute();
}

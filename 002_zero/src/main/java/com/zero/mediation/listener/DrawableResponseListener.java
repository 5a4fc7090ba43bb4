/*
 * Base listener for image downloads. The two-argument byte-array success callback does nothing, so
 * results arrive through the abstract three-argument form, which also carries a cached file path
 * that may be null.
 */
package com.zero.mediation.listener;

import android.os.Looper;

public abstract class DrawableResponseListener extends ResponseListener {
    private String TAG = "DrawableResponseListener";

    protected DrawableResponseListener() {
        super();
    }

    protected DrawableResponseListener(boolean synchronous) {
        super(synchronous);
    }

    protected DrawableResponseListener(Looper callbackLooper) {
        super(callbackLooper);
    }

    @Override
    public void onServerRequestSuccess(int statusCode, byte[] bitmap) {

    }

    public abstract void onServerRequestSuccess(int statusCode, byte[] bitmap, String path);
}

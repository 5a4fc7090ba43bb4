/*
 * Relays splash ad callbacks from the alliance SDK to the listener held by the executor's request
 * body. Errors are intercepted: when the executor has a parent, the current splash is destroyed
 * and cleared, and the parent is asked to load again instead of the error being reported.
 */
package com.zero.mediation.handler;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdAllianceListener;

/**
 * 开屏的回调加了一个拦截
 *
 */
public class SplashAllianceListener extends TAdAllianceListener {
    /**
     * Must be assigned before any callback fires, since every handler reads the request body,
     * parent and splash through it.
     */
    public SplashExecutor splashExecutor;

    @Override
    public void onAllianceLoad() {
        // With no request body, the event is dropped silently.
        if (SplashExecutor.getRequestBody(splashExecutor) != null) {
            SplashExecutor.getRequestBody(splashExecutor).getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public void onAllianceError(TAdErrorCode adErrorCode) {
        // A parent turns the error into a retry, so the request body's listener hears no error on
        // this path.
        if (SplashExecutor.getParent(splashExecutor) != null) {
            SplashExecutor.getSplash(splashExecutor).destroyAd();
            SplashExecutor.setSplash(splashExecutor, null);
            SplashExecutor.getParent(splashExecutor).load();
            // Returning here keeps the error from also being forwarded below.
            return;
        }
        if (SplashExecutor.getRequestBody(splashExecutor) != null) {
            SplashExecutor.getRequestBody(splashExecutor).getAllianceListener().onAllianceError(adErrorCode);
        }
    }

    @Override
    public void onShow() {
        if (SplashExecutor.getRequestBody(splashExecutor) != null) {
            SplashExecutor.getRequestBody(splashExecutor).getAllianceListener().onShow();
        }
    }

    @Override
    public void onClicked() {
        if (SplashExecutor.getRequestBody(splashExecutor) != null) {
            SplashExecutor.getRequestBody(splashExecutor).getAllianceListener().onClicked();
        }
    }

    @Override
    public void onClosed() {
        if (SplashExecutor.getRequestBody(splashExecutor) != null) {
            SplashExecutor.getRequestBody(splashExecutor).getAllianceListener().onClosed();
        }
    }
}

/*
 * Chains splash ads as a fallback list: each executor holds one splash ad and an optional parent
 * to try next. load hands the ad this executor's innerRequestBody, whose listener relays load,
 * show, click and close events to the outer requestBody. On an error it destroys this ad and loads
 * the parent instead, and only an executor without a parent reports the error outward. show and
 * destroy walk the same parent chain, with show using the first executor that still holds an ad.
 */
package com.zero.mediation.handler;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class SplashExecutor {
    public SplashExecutor parent;
    public BaseSplash splashAd;
    public TAdRequestBody requestBody;


    public SplashExecutor(BaseSplash splashAd, TAdRequestBody requestBody) {
        this.splashAd = splashAd;
        this.requestBody = requestBody;
    }


    public void setParent(SplashExecutor parent) {
        this.parent = parent;
    }

    /**
     * Accessors for SplashAllianceListener, which reads an executor's fields from outside.
     */
    public static TAdRequestBody getRequestBody(SplashExecutor executor) {
        return executor.requestBody;
    }

    public static SplashExecutor getParent(SplashExecutor executor) {
        return executor.parent;
    }

    public static BaseSplash getSplash(SplashExecutor executor) {
        return executor.splashAd;
    }

    public static void setSplash(SplashExecutor executor, BaseSplash splashAd) {
        executor.splashAd = splashAd;
    }

    public void show(WrapTadView adContainer, ICustomGifView gifView) {
        if (this.splashAd != null) {
            this.splashAd.show(adContainer, gifView);
        } else if (parent != null) {
            parent.show(adContainer, gifView);
        }
    }


    /**
     * Does nothing when no ad is held; the ad is wired to innerRequestBody rather than
     * requestBody, so the fallback logic in its error callback runs before anything reaches the
     * caller.
     */
    public void load() {
        if (this.splashAd != null) {
            splashAd.setRequestBody(innerRequestBody);
            this.splashAd.loadAd();
        }
    }

    /**
     * Destroys this ad and then every parent up the chain, so calling it on the child releases the
     * whole chain.
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroyAd();
            splashAd = null;
        }
        if (parent != null) {
            parent.destroy();
        }
    }


    /**
     * Built as a field initializer, so it exists before load runs; its callbacks read splashAd,
     * parent and requestBody when an event arrives, not when the listener is created.
     */
    public TAdRequestBody innerRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
        @Override
        public void onAllianceLoad() {
            if (requestBody != null) {
                requestBody.getAllianceListener().onAllianceLoad();
            }
        }

        @Override
        public void onAllianceError(TAdErrorCode error) {
            if (parent != null) {
                splashAd.destroyAd();
                splashAd = null;
                parent.load();
            } else if (requestBody != null) {
                requestBody.getAllianceListener().onAllianceError(error);
            }
        }

        @Override
        public void onShow() {
            if (requestBody != null) {
                requestBody.getAllianceListener().onShow();
            }
        }

        @Override
        public void onClicked() {
            if (requestBody != null) {
                requestBody.getAllianceListener().onClicked();
            }
        }

        @Override
        public void onClosed() {
            if (requestBody != null) {
                requestBody.getAllianceListener().onClosed();
            }
        }
    }).build();

}

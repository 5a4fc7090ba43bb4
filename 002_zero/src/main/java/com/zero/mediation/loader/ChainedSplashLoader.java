/*
 * Chains splash ads for fallback. Each node loads its own splash through an internal listener;
 * when that splash reports an error, the node destroys it and starts the next node's load, so only
 * the last node's failure reaches the caller's listener. setNext must link the nodes before
 * loadSplash is called on the head. show then walks past nodes whose splash was dropped, and
 * destroy walks the whole chain.
 */
package com.zero.mediation.loader;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class ChainedSplashLoader {

    private BaseSplash splash;
    private ChainedSplashLoader next;
    private TAdRequestBody requestBody;

    public ChainedSplashLoader(BaseSplash splash , TAdRequestBody requestBody) {
        this.splash = splash;
        this.requestBody = requestBody;
    }


    public void setNext(ChainedSplashLoader next) {
        this.next = next;
    }


    public void show(WrapTadView wrapTarView, ICustomGifView customGifView) {
        if (splash != null) {
            // A node whose splash failed has null here, so show reaches the first splash in the
            // chain that did not fail.
            splash.show(wrapTarView , customGifView);
        } else if (next != null) {
            next.show(wrapTarView , customGifView);
        }
    }


    public void loadSplash() {
        if (splash!=null){
            // The splash reports to the internal listener, not to the caller's body, so its errors
            // can be turned into a fallback.
            splash.setRequestBody(internalRequestBody);
            splash.loadAd();
        }
    }

    public void destroy() {
        if (splash!=null) {
            splash.destroyAd();
            splash = null;
        }
        if (next!=null){
            next.destroy();
        }

    }


    // on error, falls back to the next splash in the chain before reporting failure
    private TAdRequestBody internalRequestBody = new TAdRequestBody.AdRequestBodyBuild()
            .setAllianceListener(new TAdAllianceListener() {
                @Override
                public void onAllianceLoad() {
                    if(requestBody!=null)
                    requestBody.getAllianceListener().onAllianceLoad();
                }

                @Override
                public void onAllianceError(TAdErrorCode errorCode) {
                    // next is read at call time, so a link made by setNext after construction is
                    // used; the failed splash is released before the next one loads.
                    if (next!=null){
                        splash.destroyAd();
                        splash = null;
                        next.loadSplash();
                    }else if(requestBody!=null) requestBody.getAllianceListener().onAllianceError(errorCode);
                }

                @Override
                public void onShow() {
                    if(requestBody!=null) requestBody.getAllianceListener().onShow();
                }

                @Override
                public void onClicked() {
                    if(requestBody!=null) requestBody.getAllianceListener().onClicked();
                }

                @Override
                public void onClosed() {
                    if(requestBody!=null) requestBody.getAllianceListener().onClosed();
                }
            }).build();


}

/*
 * Links interstitial handlers into a chain that tries one network after another. Each handler
 * wraps the caller's request body in an internal one. On a load failure, that body's listener
 * destroys this handler's executor and starts loadAd on the next handler, and only the last
 * handler passes the error to the caller. On success the load is reported, and the ad is shown at
 * once unless the caller asked to show it itself. show, isLoaded and destroyAd each walk down the
 * chain through nextHandler, so the first handler can stand for the whole chain.
 */
package com.zero.mediation.handler.interstial;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.ISerialHandler;
import com.zero.mediation.interfacz.IMediationIntersitial;

public class InterstialSerial implements ISerialHandler<BaseInterstitial>, IMediationIntersitial {

    private String TAG = "InterstialSerial";
    /**
     * Next handler in the chain, or null for the last; it needs its own request body and executor
     * before an earlier failure asks it to load.
     */
    protected InterstialSerial nextHandler;
    // 广告位
    protected String mPlacementId = "";
    // 不同类型的广告返回的信息不同，本对象存储所有类型
    protected TAdRequestBody mAdRequestBody;
    // 传入的回调及参数对象
    private TAdRequestBody adRequestBody;
    /**
     * Executor for this handler's network; it is null before setAllianceExecuter and after
     * destroySelf.
     */
    private BaseInterstitial interstitial = null;

    public InterstialSerial(NetWork network) {
        mPlacementId = network.getPmid();
    }

    public InterstialSerial getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(InterstialSerial nextHandler) {
        this.nextHandler = nextHandler;
    }


    @Override
    public void show() {
        // Example: in a chain A to B to C where A failed and B loaded, A's executor is null, so A
        // passes show to B and B shows its ad; if no handler is loaded, nothing is shown.
        if (interstitial != null && interstitial.isLoaded()) {
            AdLogUtil.Log().d(TAG, TAG + " show");
            interstitial.show();
        } else {
            if (nextHandler != null) {
                AdLogUtil.Log().d(TAG, TAG + " use next handle to show");
                nextHandler.show();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitial != null && interstitial.isLoaded()) {
            AdLogUtil.Log().d(TAG, TAG + " is loaded");
            return true;
        } else {
            AdLogUtil.Log().d(TAG, TAG + " check next loaded status");
            // Returns true if this handler or any later one holds a loaded ad, checking them in
            // chain order.
            return nextHandler != null && nextHandler.isLoaded();
        }
    }

    @Override
    public void setRequestBody(TAdRequestBody adRequestBody) {
        this.adRequestBody = adRequestBody;
        // The executor gets this internal body so that its events pass through the chain logic;
        // the apk-show flag is false when the caller's body is null.
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {

                    @Override
                    public void onAllianceError(TAdErrorCode errorCode) {
                        // Example with A to B to C: A fails, so its executor is destroyed and B
                        // loads; B fails and C loads; C fails with no next handler, so C reports
                        // the error through its own caller body.
                        destroySelf();
                        if (nextHandler != null) {
                            AdLogUtil.Log().d(TAG, "load error, next");
                            nextHandler.loadAd();
                        } else {
                            if (InterstialSerial.this.adRequestBody != null)
                                InterstialSerial.this.adRequestBody.getAllianceListener().onAllianceError(errorCode);
                        }
                    }

                    @Override
                    public void onAllianceLoad() {
                        // Nothing is reported or shown once destroyAd has cleared the caller's
                        // body.
                        if (InterstialSerial.this.adRequestBody != null) {
                            InterstialSerial.this.adRequestBody.getAllianceListener().onAllianceLoad();
                            // The body is checked again because the caller's onAllianceLoad may
                            // run destroyAd; show is the chain method, which uses this handler's
                            // ad when its executor reports it as loaded.
                            if (InterstialSerial.this.adRequestBody != null && !InterstialSerial.this.adRequestBody.isShowInterstitialAdByApk()) {
                                AdLogUtil.Log().d(TAG, "interstitia show by sdk");
                                show();
                            } else {
                                AdLogUtil.Log().d(TAG, "interstitia show by apk,pls call show");
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        // Display events go straight to the caller for as long as its body is set.
                        if (InterstialSerial.this.adRequestBody != null)
                            InterstialSerial.this.adRequestBody.getAllianceListener().onShow();
                    }

                    @Override
                    public void onClicked() {
                        if (InterstialSerial.this.adRequestBody != null)
                            InterstialSerial.this.adRequestBody.getAllianceListener().onClicked();
                    }

                    @Override
                    public void onClosed() {
                        if (InterstialSerial.this.adRequestBody != null)
                            InterstialSerial.this.adRequestBody.getAllianceListener().onClosed();
                    }

                    @Override
                    public void onClickIntercept(InterceptAdapter interceptAdapter) {
                        if (InterstialSerial.this.adRequestBody != null) {
                            InterstialSerial.this.adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                        }
                    }

                })
                .showInterstitialAdByApk(adRequestBody != null && adRequestBody.isShowInterstitialAdByApk())
                .build();
    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "FanBannerHandler start Load");
        interstitial = getInterstitial();
        // Without an executor nothing loads and no event follows, so every handler in the chain
        // needs setAllianceExecuter before an earlier handler's failure reaches it.
        if (interstitial != null) {
            interstitial.setRequestBody(mAdRequestBody);
            interstitial.loadAd();
        }
    }


    public BaseInterstitial getInterstitial() {
        return interstitial;
    }

    /**
     * Tears down only this handler's executor; the chain links and the caller's body stay, so the
     * error path can still move on or report.
     */
    protected void destroySelf() {
        if (interstitial != null) {
            AdLogUtil.Log().d(TAG, "IntersitialSerial destroy self");
            interstitial.destroyAd();
            interstitial = null;
        }
    }

    @Override
    public void destroyAd() {
        // The caller's body is cleared first so that late events from this executor are dropped;
        // the rest of the chain is then destroyed from here down and unlinked, and this handler's
        // own executor goes last.
        adRequestBody = null;
        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");
            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroySelf();
    }


    @Override
    public void setAllianceExecuter(BaseInterstitial baseInterstitial) {
        interstitial = baseInterstitial;
    }

    @Override
    public String toString() {
        // Includes nextHandler, so the string nests each later handler's string in chain order.
        return "InterstialSerial{" +
                "TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                ", mInterstitial=" + interstitial +
                '}';
    }
}

/*
 * Wraps one network's interstitial executor for a parallel load, in which several networks load at
 * once and a coordinator picks one of them. setRequestBody keeps the caller's body and builds an
 * internal body. The internal body's listener tells the coordinator about a load by placement id
 * and passes show, click, close and click-intercept events to the caller. loadAd hands that
 * internal body to the executor given by setAllianceExecuter, so both setters must run before
 * loading. When the coordinator picks this handler it calls onParalleFilterTheBest, which reports
 * the load to the caller and may show the ad at once.
 */
package com.zero.mediation.handler.interstial;

import android.support.annotation.NonNull;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.IParalleHandler;
import com.zero.mediation.interfacz.IAdParallel;
import com.zero.mediation.interfacz.IMediationIntersitial;

public class InterstialParalle implements IParalleHandler<BaseInterstitial>, IMediationIntersitial {

    private String TAG = "InterstialParalle";
    /**
     * Coordinator that collects load results; destroyAd sets it to null, and after that load and
     * error events no longer reach it.
     */
    private IAdParallel iadParallel;
    private final NetWork netWork;
    // 父视图
    protected WrapTadView mParentView;
    // 广告位
    protected String mPlacementId = "";
    // 不同类型的广告返回的信息不同，本对象存储所有类型
    protected TAdRequestBody mAdRequestBody;
    // 传入的回调及参数对象
    private TAdRequestBody adRequestBody;
    /**
     * Executor that does the actual loading and showing for this network; it is null before
     * setAllianceExecuter and after destorySelf, and then isLoaded is false and show does nothing.
     */
    private BaseInterstitial interstitial = null;

    public InterstialParalle(@NonNull NetWork netWork, IAdParallel iAdParallel) {
        this.netWork = netWork;
        this.mPlacementId = netWork.getPmid();
        iadParallel = iAdParallel;
    }

    @Override
    public void setRequestBody(TAdRequestBody adRequestBody) {
        this.adRequestBody = adRequestBody;
        // The executor gets this internal body instead of the caller's, so every event passes
        // through this handler first; the apk-show flag is copied from the caller and is false
        // when the caller's body is null.
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {
                    @Override
                    public void onAllianceLoad() {
                        // A successful load is only reported to the coordinator; the caller hears
                        // of it later through onParalleFilterTheBest, and nothing is reported once
                        // destroyAd has cleared the coordinator.
                        if (  iadParallel!= null ) {
                            AdLogUtil.Log().d(TAG, "Ad load success,plaformId is " + mPlacementId);
                            iadParallel.paralleAdBeLoad(mPlacementId);
                        }

                    }

                    @Override
                    public void onAllianceError(TAdErrorCode errorCode) {

                        // The failed executor is destroyed before anything is reported, so a
                        // handler that failed can no longer show an ad or count as loaded.
                        destorySelf();
                        if (iadParallel != null) {
                            // The error reaches the caller only when the coordinator's
                            // paralleAdSizeOut returns true; otherwise the failure is just logged
                            // and the outcome is left to the networks still loading.
                            if (iadParallel.paralleAdSizeOut()) {
                                AdLogUtil.Log().e(TAG, "error count is time out");
                                if (InterstialParalle.this.adRequestBody != null)
                                    InterstialParalle.this.adRequestBody.getAllianceListener().onAllianceError(errorCode);
                            } else {
                                AdLogUtil.Log().e(TAG, "count is not out,wait next");
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        // Display events skip the coordinator and go straight to the caller, and
                        // they stop once destroyAd has cleared the caller's body.
                        if (InterstialParalle.this.adRequestBody != null)
                            InterstialParalle.this.adRequestBody.getAllianceListener().onShow();
                    }

                    @Override
                    public void onClicked() {
                        if (InterstialParalle.this.adRequestBody != null)
                            InterstialParalle.this.adRequestBody.getAllianceListener().onClicked();
                    }

                    @Override
                    public void onClosed() {
                        if (InterstialParalle.this.adRequestBody != null)
                            InterstialParalle.this.adRequestBody.getAllianceListener().onClosed();
                    }

                    @Override
                    public void onClickIntercept(InterceptAdapter interceptAdapter) {
                        if (InterstialParalle.this.adRequestBody != null) {
                            InterstialParalle.this.adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                        }
                    }
                })
                .showInterstitialAdByApk(adRequestBody != null && adRequestBody.isShowInterstitialAdByApk())
                .build();
    }


    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "AdFanInterstialParalle start Load");
        interstitial = getInterstitial();
        // With no executor set, loading does nothing and no callback follows.
        if (interstitial != null) {
            interstitial.setRequestBody(mAdRequestBody);
            interstitial.loadAd();
        }
    }


    public BaseInterstitial getInterstitial() {
        return interstitial;
    }

    /**
     * Tears down only the executor; the coordinator and the caller's body stay set, which is how
     * onAllianceError can still report after calling this.
     */
    protected void destorySelf() {
        if (interstitial != null) {
            AdLogUtil.Log().d(TAG, "AdFanInterstialParalle destroy self");
            interstitial.destroyAd();
            interstitial = null;
        }
    }

    @Override
    public void show() {
        // isLoaded already covers a null executor, so show does nothing before a load completes or
        // after a destroy.
        if (isLoaded()) {
            AdLogUtil.Log().d(TAG, "AdFanInterstialParalle show");
            interstitial.show();
        }
    }

    @Override
    public boolean isLoaded() {
       return interstitial != null && interstitial.isLoaded();
    }

    @Override
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");
        // Both references are cleared before the executor is destroyed, so any callback it still
        // sends finds them null and is dropped.
        iadParallel = null;
        adRequestBody = null;
        destorySelf();
    }

    @Override
    public void onParalleFilterTheBest() {
        if (adRequestBody != null) {
            // The caller learns of the load only here, after the coordinator has picked this
            // handler.
            adRequestBody.getAllianceListener().onAllianceLoad();
            // The body is checked again because the caller's onAllianceLoad may run destroyAd,
            // which sets it to null; when the flag is false the ad is shown right away, otherwise
            // the caller must call show itself.
            if (adRequestBody != null && !adRequestBody.isShowInterstitialAdByApk()) {
                AdLogUtil.Log().d(TAG, "interstitia show by sdk");
                show();
            } else {
                AdLogUtil.Log().d(TAG, "interstitia show by apk,pls call show");
            }
        }


    }


    @Override
    public NetWork getNetwork() {
        return netWork;
    }

    @Override
    public void setAllianceExecuter(BaseInterstitial baseInterstitial) {
        // Only this setter supplies the executor that loadAd, show and isLoaded act on.
        interstitial = baseInterstitial;
    }

    @Override
    public String toString() {
        // The executor itself is left out of this string.
        return "InterstialParalle{" +
                "netWork=" + netWork +
                ", TAG='" + TAG + '\'' +
                ", iadParallel=" + iadParallel +
                ", mParentView=" + mParentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}

/*
 * Mirrors BannerParalle for a BaseEntirety source. setRequestBody keeps the caller's body and
 * builds a proxy whose listener reports loads to the IAdParallel coordinator, forwards an error
 * only once the coordinator's count is used up, and passes the other events through. The proxy
 * also carries the caller's entirty show time, so setRequestBody needs a non-null body. The
 * coordinator calls onParalleFilterTheBest on the source it keeps, which delivers the load to the
 * caller, and destroyAd drops both references before destroying the executer.
 */
package com.zero.mediation.handler.entirety;

import android.support.annotation.NonNull;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.IParalleHandler;
import com.zero.mediation.interfacz.IAdParallel;
import com.zero.mediation.interfacz.IMediationEntirety;

public class EntiretyParalle implements IParalleHandler<BaseEntirety>, IMediationEntirety {


    /**
     * Source configuration returned by getNetwork; its pmid is the id reported to the coordinator
     * when a load succeeds.
     */
    private final NetWork netWork;
    /**
     * Coordinator for the parallel race; destroyAd nulls it, so later load or error callbacks stop
     * reaching it.
     */
    private IAdParallel iadParallel;
    private String TAG = "BannerParalle";
    protected WrapTadView mParentView;
    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;
    /**
     * The caller's request body; forwarded events go to its listener and are silenced once
     * destroyAd nulls it.
     */
    private TAdRequestBody adRequestBody;
    private BaseEntirety entirety = null;

    public EntiretyParalle(@NonNull NetWork netWork, IAdParallel adParallel) {
        mPlacementId = netWork.getPmid();
        this.netWork = netWork;
        this.iadParallel = adParallel;
    }


    @Override
    public void setRequestBody(TAdRequestBody requestBody) {
        adRequestBody = requestBody;

        //代理接管广告加载监听，回传时，进行事件分发
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {
                    @Override
                    public void onAllianceLoad() {
                        if (iadParallel != null) {
                            AdLogUtil.Log().d(TAG, "Ad load success,plaformId is " + mPlacementId);
                            // The load is not passed to the caller here; the coordinator decides
                            // later, through onParalleFilterTheBest, which source's load the
                            // caller sees.
                            iadParallel.paralleAdBeLoad(mPlacementId);
                        }
                    }

                    @Override
                    public void onAllianceError(TAdErrorCode errCode) {
                        // The executer is destroyed before the count check, so this handler can
                        // neither show nor reload until setAllianceExecuter is called again.
                        detorySelf();
                        if (iadParallel != null) {
                            // Only a failure for which paralleAdSizeOut returns true reaches the
                            // caller; earlier failures are logged and swallowed, and with no
                            // coordinator the error is dropped.
                            if (iadParallel.paralleAdSizeOut()) {
                                AdLogUtil.Log().e(TAG, "error count is time out");

                                //次数统计结束，回传error回调出去。
                                if (adRequestBody != null) {
                                    adRequestBody.getAllianceListener().onAllianceError(errCode);
                                }
                            } else {
                                AdLogUtil.Log().e(TAG, "count is not out,wait next");
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        if (adRequestBody != null) {
                            adRequestBody.getAllianceListener().onShow();
                        }
                    }

                    @Override
                    public void onClicked() {
                        if (adRequestBody != null) {
                            adRequestBody.getAllianceListener().onClicked();
                        }
                    }

                    @Override
                    public void onClosed() {
                        if (adRequestBody != null) {
                            adRequestBody.getAllianceListener().onClosed();
                        }
                    }

                    @Override
                    public void onClickIntercept(InterceptAdapter interceptAdapter) {
                        if (adRequestBody != null) {
                            adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                        }
                    }
                }).setEntirtyShowTime(requestBody.getEntirtyShowTime()).build();

    }

    @Override
    public void loadAd() {

        AdLogUtil.Log().d(TAG, "AdTanBannerParalle start Load");
        // Unlike show and detorySelf, nothing here checks for null, so an executer must be set
        // first, and a handler whose executer failed or was destroyed needs a new one before
        // loading again.
        entirety = getEntirety();
        entirety.setRequestBody(mAdRequestBody);
        entirety.loadAd();
    }


    public BaseEntirety getEntirety() {
        return entirety;
    }

    @Override
    public void show(WrapTadView container) {
        //引用为空时或者渠道商未创建成功
        if (entirety != null) {

            AdLogUtil.Log().d(TAG, "AdTanBannerParalle  show");

            entirety.show(container);
        }
    }


    protected void detorySelf() {
        if (entirety != null) {

            AdLogUtil.Log().d(TAG, "AdTanBannerParalle destroy self");

            entirety.destroyAd();
            entirety = null;
        }
    }

    @Override
    public void bindView(WrapTadView container) {
        // Stored only; show uses its own container argument.
        mParentView = container;
    }


    @Override
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");

        // Clearing these before destroying the executer means callbacks it fires during teardown
        // are ignored.
        iadParallel = null;
        adRequestBody = null;
        detorySelf();
    }


    @Override
    public void onParalleFilterTheBest() {
        if (adRequestBody != null) {
            // Called by the coordinator on the chosen source; this is the only place this class
            // sends onAllianceLoad to the caller.
            adRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public NetWork getNetwork() {
        return netWork;
    }

    @Override
    public void setAllianceExecuter(BaseEntirety obj) {
        this.entirety = obj;
    }

    @Override
    public String toString() {
        return "EntiretyParalle{" +
                "netWork=" + netWork +
                ", iadParallel=" + iadParallel +
                ", TAG='" + TAG + '\'' +
                ", mParentView=" + mParentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}

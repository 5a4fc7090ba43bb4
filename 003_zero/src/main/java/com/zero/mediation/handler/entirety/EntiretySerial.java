/*
 * Mirrors BannerSerial for a BaseEntirety source: each link holds one executer and a nextHandler.
 * Its proxy listener moves to the next link on an error, reports the error to the caller at the
 * end of the chain, and forwards all other events. The proxy also carries the caller's entirty
 * show time, so setRequestBody needs a non-null body. Each link needs its own setRequestBody and
 * setAllianceExecuter call before it can load, and destroyAd tears down every later link through
 * nextHandler.
 */
package com.zero.mediation.handler.entirety;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.ISerialHandler;
import com.zero.mediation.interfacz.IMediationEntirety;

public class EntiretySerial implements ISerialHandler<BaseEntirety>, IMediationEntirety {

    private String TAG = "BannerSerial";
    /**
     * Next link tried when this one fails; null marks the end of the chain.
     */
    protected EntiretySerial nextHandler;
    protected WrapTadView mParentView;
    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;
    protected EntiretyAdsize entiretyAdsize;
    private TAdRequestBody adRequestBody;
    private BaseEntirety entirety = null;

    public EntiretySerial(NetWork network) {
        mPlacementId = network.getPmid();
    }


    public EntiretySerial getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(EntiretySerial nextHandler) {
        this.nextHandler = nextHandler;
    }


    @Override
    public void setRequestBody(TAdRequestBody requestBody) {
        adRequestBody = requestBody;

        //代理接管广告加载监听，回传时，进行事件分发
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {


                    @Override
                    public void onAllianceError(TAdErrorCode errCode) {

                        destroySelf();

                        // Example: in the chain A to B, A fails so B loads; if B then fails with
                        // code E, only E reaches B's caller listener and the code from A is never
                        // reported.
                        if (nextHandler != null) {
                            //存在下级，继续轮询加载
                            AdLogUtil.Log().d(TAG, "load error, next");

                            nextHandler.loadAd();

                        } else {
                            //轮询到最后一层已经加载失败，没有下级，填充失败，返回本条轮询管线错误码
                            if (adRequestBody != null) {
                                adRequestBody.getAllianceListener().onAllianceError(errCode);
                            }
                        }
                    }

                    @Override
                    public void onAllianceLoad() {
                        if (adRequestBody != null) {
                            // A success stops the chain: nothing calls the next link, so the later
                            // sources never load.
                            adRequestBody.getAllianceListener().onAllianceLoad();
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
        // Same-field assignment; with no executer, loading is skipped silently and the chain does
        // not move to the next link.
        entirety = getEntirety();

        if (entirety != null) {
            entirety.setRequestBody(mAdRequestBody);

            entirety.loadAd();

        }
    }


    public BaseEntirety getEntirety() {
        return entirety;
    }

    @Override
    public void show(WrapTadView container) {
        //引用为空
        if (entirety != null) {

            AdLogUtil.Log().d(TAG, "AdTanBannerParalle  show");

            entirety.show(container);
        }
    }


    protected void destroySelf() {
        if (entirety != null) {

            AdLogUtil.Log().d(TAG, "AdTanBannerParalle destroy self");

            entirety.destroyAd();
            entirety = null;
        }
    }

    @Override
    public void bindView(WrapTadView container) {
        // Stored only; show draws into its argument, not this field.
        mParentView = container;
    }


    @Override
    public void destroyAd() {
        // Clearing the caller body first drops any event that an executer reports while it is
        // being destroyed.
        adRequestBody = null;
        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");
            // The call recurses, so executers are destroyed from the last link back to this one,
            // and each link is unlinked as the calls return.
            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroySelf();
    }

    @Override
    public void setAllianceExecuter(BaseEntirety obj) {
        this.entirety = obj;
    }


    @Override
    public String toString() {
        return "EntiretySerial{" +
                "TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mParentView=" + mParentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", entiretyAdsize=" + entiretyAdsize +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}

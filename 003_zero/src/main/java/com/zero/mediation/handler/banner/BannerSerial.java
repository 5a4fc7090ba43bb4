/*
 * Runs one banner source as a link in a fallback chain, where sources are tried one after another
 * until one loads. setRequestBody keeps the caller's request body and builds a proxy body for the
 * banner. On an error, the proxy's listener destroys this link's banner and starts the next link,
 * or reports the error to the caller when no next link exists; all other events go straight to the
 * caller. Each link needs its own setAllianceExecuter and setRequestBody call before it loads,
 * because the next link's loadAd uses that link's own proxy body. destroyAd tears down the rest of
 * the chain through nextHandler.
 */
package com.zero.mediation.handler.banner;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.ISerialHandler;
import com.zero.mediation.interfacz.IMediationBanner;

public class BannerSerial implements ISerialHandler<BaseBanner>, IMediationBanner {

    private String TAG = "BannerSerial";
    /**
     * Next link tried when this one fails; null marks the end of the chain.
     */
    protected BannerSerial nextHandler;
    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;
    private TAdRequestBody adRequestBody;
    private BaseBanner mBanner = null;


    public BannerSerial(NetWork network) {
        mPlacementId = network.getPmid();

    }

    public BannerSerial getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(BannerSerial nextHandler) {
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

                        // Example: in the chain A to B to C, A fails so B loads, then B fails so C
                        // loads; if C then fails with code E, only E reaches C's caller listener,
                        // and the codes from A and B are never reported.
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
                            // sources are never loaded.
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
                }).build();

    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "BannerSerial start Load");
        // Same-field assignment; without an executer nothing loads and no error is raised, so the
        // chain does not advance to the next link either.
        mBanner = getBanner();
        if (mBanner != null) {
            mBanner.setRequestBody(mAdRequestBody);
            mBanner.loadAd();
        }
    }

    public BaseBanner getBanner() {
        return mBanner;
    }

    @Override
    public void show(WrapTadView container) {
        //引用为空时或者渠道商未创建成功
        if (mBanner == null) {
            return;
        }
        AdLogUtil.Log().d(TAG, "BannerSerial  show");

        mBanner.show(container);
    }

    protected void destroySelf() {
        if (mBanner != null) {

            AdLogUtil.Log().d(TAG, "BannerSerial destroy self");

            mBanner.destroyAd();
            mBanner = null;
        }
    }

    @Override
    public void bindView(WrapTadView container) {
    }


    @Override
    public void destroyAd() {
        // Clearing the caller body first drops any error or event that a banner still reports
        // while it is being destroyed.
        adRequestBody = null;
        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");
            // The call recurses, so banners are destroyed from the last link back to this one, and
            // each link is unlinked as the calls return.
            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroySelf();
    }

    @Override
    public void setAllianceExecuter(BaseBanner obj) {
        this.mBanner = obj;
    }

    @Override
    public String toString() {
        return "BannerSerial{" +
                ", TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                ", mBanner=" + mBanner +
                '}';
    }
}

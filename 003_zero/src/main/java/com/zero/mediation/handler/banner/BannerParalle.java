/*
 * Runs one banner source inside a parallel load and puts a proxy listener in front of it, so a
 * coordinator decides what the caller sees. setRequestBody keeps the caller's request body and
 * builds a second body whose listener reports a load to the IAdParallel coordinator. It forwards
 * an error only once the coordinator says the error count is used up, and passes show, click,
 * close and click-intercept events straight through. setAllianceExecuter and setRequestBody must
 * both precede loadAd, which hands the proxy body to the banner. When the coordinator picks this
 * source it calls onParalleFilterTheBest, and destroyAd cuts both references so that late
 * callbacks are dropped.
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
import com.zero.mediation.handler.IParalleHandler;
import com.zero.mediation.interfacz.IAdParallel;
import com.zero.mediation.interfacz.IMediationBanner;

public class BannerParalle
        implements IParalleHandler<BaseBanner>, IMediationBanner {
    /**
     * Source configuration returned by getNetwork; its pmid becomes mPlacementId, the id reported
     * to the coordinator on load.
     */
    private final NetWork netWork;
    /**
     * Coordinator for the parallel race; destroyAd nulls it, so later load or error callbacks from
     * the banner no longer reach it.
     */
    private IAdParallel iadParallel;
    private String TAG = "BannerParalle";
    protected WrapTadView mParentView;
    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;
    /**
     * The caller's request body; every forwarded event goes to its listener, and once it is null
     * after destroyAd those events are silenced.
     */
    private TAdRequestBody adRequestBody;
    private BaseBanner mBanner;

    public BannerParalle(NetWork netWork, IAdParallel adParallel) {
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
                            // The load is not forwarded to the caller here; the coordinator
                            // collects the loaded ids and later calls onParalleFilterTheBest on
                            // the source it keeps.
                            iadParallel.paralleAdBeLoad(mPlacementId);
                        }
                    }

                    @Override
                    public void onAllianceError(TAdErrorCode errCode) {
                        // The failed banner is destroyed first, so show and loadAd on this handler
                        // do nothing afterwards until a new executer is set.
                        detorySelf();
                        if (iadParallel != null) {
                            // Only a failure for which paralleAdSizeOut returns true reaches the
                            // caller; earlier failures are logged and swallowed so another source
                            // can still win, and with no coordinator the error is dropped.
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
                }).build();

    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "BannerParalle start Load");
        // getBanner returns this same field, so the assignment changes nothing; without an
        // executer loadAd does nothing and raises no error.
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
        AdLogUtil.Log().d(TAG, "BannerParalle  show");

        mBanner.show(container);
    }

    protected void detorySelf() {
        if (mBanner != null) {

            AdLogUtil.Log().d(TAG, "BannerParalle destroy self");

            mBanner.destroyAd();
            mBanner = null;
        }
    }

    @Override
    public void bindView(WrapTadView container) {
        // Stored only; show draws into its own argument, not this field.
        mParentView = container;
    }


    @Override
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");

        // Clearing these before destroying the banner means any callback the banner fires while
        // being torn down is ignored.
        iadParallel = null;
        adRequestBody = null;
        detorySelf();
    }

    @Override
    public void onParalleFilterTheBest() {
        if (adRequestBody != null) {
            // Called by the coordinator on the chosen source; this is the only place this class
            // delivers onAllianceLoad to the caller.
            adRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public NetWork getNetwork() {
        return netWork;
    }

    @Override
    public void setAllianceExecuter(BaseBanner obj) {
        this.mBanner = obj;
    }

    @Override
    public String toString() {
        return "BannerParalle{" +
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

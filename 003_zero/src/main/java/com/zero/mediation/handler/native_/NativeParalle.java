/*
 * Wraps one network's native ad executor for a parallel load in which a coordinator chooses among
 * several networks. The internal request body built in setRequestBody carries the caller's
 * image-URL flag. Its listener stores the returned native infos, reports the placement id to the
 * coordinator and passes display events to the caller. When this handler is chosen,
 * onParalleFilterTheBest hands the stored infos to the caller. A failure or destroyAd releases the
 * executor and every stored info.
 */
package com.zero.mediation.handler.native_;

import android.support.annotation.NonNull;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.IParalleHandler;
import com.zero.mediation.interfacz.IAdParallel;

import java.util.List;

public class NativeParalle implements IParalleHandler<BaseNative> {

    private String TAG = "NativeParalle";
    private final NetWork netWork;
    /**
     * Coordinator; destroyAd sets it to null, and after that load and error events are ignored.
     */
    private IAdParallel iadParallel;
    // 父视图
    protected WrapTadView mParentView;
    // 广告位
    protected String mPlacementId = "";
    // 不同类型的广告返回的信息不同，本对象存储所有类型
    protected TAdRequestBody mAdRequestBody;
    // 传入的回调及参数对象
    private TAdRequestBody adRequestBody;
    private BaseNative nativeAd = null;
    /**
     * Infos from the last successful load, kept until this handler is chosen or destroyed; they
     * are stored only while the coordinator is set.
     */
    private List<TAdNativeInfo> nativeInfos;


    public NativeParalle(@NonNull NetWork netWork, IAdParallel iAdParallel) {
        this.netWork = netWork;
        this.mPlacementId = netWork.getPmid();
        iadParallel = iAdParallel;

    }

    @Override
    public void setRequestBody(TAdRequestBody adRequestBody) {
        this.adRequestBody = adRequestBody;
        // The image-URL flag is copied from the caller and is false when the caller's body is
        // null.
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {
                    @Override
                    public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
                        // A load is stored and reported only to the coordinator; the caller gets
                        // the infos later through onParalleFilterTheBest.
                        if ( iadParallel != null) {
                            AdLogUtil.Log().d(TAG, "Ad load success,plaformId is " + mPlacementId);
                            nativeInfos = adNativeInfos;
                            iadParallel.paralleAdBeLoad(mPlacementId);
                        }

                    }

                    @Override
                    public void onAllianceError(TAdErrorCode errorCode) {

                        // The executor and any stored infos are released before the failure is
                        // judged.
                        detorySelf();
                        if (iadParallel != null) {
                            // The error reaches the caller only once paralleAdSizeOut returns
                            // true; earlier failures are just logged while other networks keep
                            // loading.
                            if (iadParallel.paralleAdSizeOut()) {
                                AdLogUtil.Log().e(TAG, "error count is time out");
                                if (NativeParalle.this.adRequestBody != null)
                                    NativeParalle.this.adRequestBody.getAllianceListener().onAllianceError(errorCode);
                            } else {
                                AdLogUtil.Log().e(TAG, "count is not out,wait next");
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        // Display events go straight to the caller until destroyAd clears its
                        // body.
                        if (NativeParalle.this.adRequestBody != null)
                            NativeParalle.this.adRequestBody.getAllianceListener().onShow();
                    }

                    @Override
                    public void onClicked() {
                        if (NativeParalle.this.adRequestBody != null)
                            NativeParalle.this.adRequestBody.getAllianceListener().onClicked();
                    }

                    @Override
                    public void onClosed() {
                        if (NativeParalle.this.adRequestBody != null)
                            NativeParalle.this.adRequestBody.getAllianceListener().onClosed();
                    }

                    @Override
                    public void onClickIntercept(InterceptAdapter interceptAdapter) {
                        if (NativeParalle.this.adRequestBody != null) {
                            NativeParalle.this.adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                        }
                    }
                })
                .setReturnUrlsForImageAssets(adRequestBody != null && adRequestBody.isUrlForImage())
                .build();
    }



    @Override
    public void onParalleFilterTheBest() {

        if (adRequestBody != null) {
            // Returns quietly when the caller gave no listener; the infos passed on may be null if
            // no load was stored.
            if (adRequestBody.getAllianceListener() == null)
                return;
            AdLogUtil.Log().d(TAG, TAG + " onAllianceLoad");
            adRequestBody.getAllianceListener().onAllianceLoad(nativeInfos);
        }
    }

    @Override
    public NetWork getNetwork() {
        return netWork;
    }

    @Override
    public void setAllianceExecuter(BaseNative baseNative) {
        nativeAd = baseNative;
    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "NativeParalle start Load");
        // Does nothing until setAllianceExecuter has set an executor; setRequestBody must run
        // first so the executor gets the internal body.
        if (nativeAd != null) {
            nativeAd.setRequestBody(mAdRequestBody);
            nativeAd.loadAd();
        }
    }



    protected void detorySelf() {
        if (nativeAd != null) {
            AdLogUtil.Log().d(TAG, "NativeParalle destroy self");
            nativeAd.destroyAd();
            nativeAd = null;
        }
        // Each info is released and the same list object is emptied in place, so a list already
        // handed to the caller in onParalleFilterTheBest is emptied too unless the caller copied
        // it; null or empty lists are skipped.
        if ( nativeInfos != null && nativeInfos.size() > 0) {
            for (TAdNativeInfo info : nativeInfos) {
                info.release();
            }
            nativeInfos.clear();
        }
    }

    @Override
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");
        // The coordinator and the caller's body are cleared first so that late executor events are
        // dropped.
        iadParallel = null;
        adRequestBody = null;
        detorySelf();
    }

    @Override
    public String toString() {
        // Leaves out the executor and the stored infos.
        return "NativeParalle{" +
                "TAG='" + TAG + '\'' +
                ", netWork=" + netWork +
                ", iadParallel=" + iadParallel +
                ", mParentView=" + mParentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}

/*
 * Chains native ad handlers so that networks are tried one after another. setRequestBody builds
 * each handler's internal request body with the caller's image-URL flag. On failure, that body's
 * listener destroys this executor and starts loadAd on nextHandler, and only the last handler
 * passes the error to the caller. A successful load passes the native infos straight to the
 * caller. destroyAd walks down the chain and unlinks it.
 */
package com.zero.mediation.handler.native_;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.handler.ISerialHandler;

import java.util.List;

public class NativeSerial implements ISerialHandler<BaseNative> {

    private String TAG = "NativeSerial";
    /**
     * Next handler, or null at the end; it must already have its request body and executor when an
     * earlier failure calls its loadAd.
     */
    private NativeSerial nextHandler;


    // 广告位
    protected String mPlacementId = "";
    // 不同类型的广告返回的信息不同，本对象存储所有类型
    protected TAdRequestBody mAdRequestBody;
    // 传入的回调及参数对象
    private TAdRequestBody adRequestBody;
    private BaseNative nativeAd = null;

    public NativeSerial(NetWork network) {
        mPlacementId = network.getPmid();
    }

    public NativeSerial getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(NativeSerial nextHandler) {
        this.nextHandler = nextHandler;
    }


    @Override
    public void setRequestBody(TAdRequestBody adRequestBody) {
        this.adRequestBody = adRequestBody;


        // The executor gets this internal body, so its events are routed through the chain logic.
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new TAdAllianceListener() {

                    @Override
                    public void onAllianceError(TAdErrorCode errorCode) {
                        // Example A to B: A fails, so its executor is destroyed and B loads; if B
                        // fails too, it has no next handler and reports the error through its own
                        // caller body.
                        destroySelf();
                        if (nextHandler != null) {
                            AdLogUtil.Log().d(TAG, "load error, next");
                            nextHandler.loadAd();
                        } else {
                            if (NativeSerial.this.adRequestBody != null)
                                NativeSerial.this.adRequestBody.getAllianceListener().onAllianceError(errorCode);
                        }
                    }

                    @Override
                    public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
                        // The inherited onAllianceLoad runs first; then the infos go straight to
                        // the caller, with no coordinator involved.
                        super.onAllianceLoad(adNativeInfos);

                        if (NativeSerial.this.adRequestBody != null)
                            NativeSerial.this.adRequestBody.getAllianceListener().onAllianceLoad(adNativeInfos);
                    }

                    @Override
                    public void onShow() {
                        // Display events go straight to the caller until destroyAd clears its
                        // body.
                        if (NativeSerial.this.adRequestBody != null)
                            NativeSerial.this.adRequestBody.getAllianceListener().onShow();
                    }

                    @Override
                    public void onClicked() {
                        if (NativeSerial.this.adRequestBody != null)
                            NativeSerial.this.adRequestBody.getAllianceListener().onClicked();
                    }

                    @Override
                    public void onClosed() {
                        if (NativeSerial.this.adRequestBody != null)
                            NativeSerial.this.adRequestBody.getAllianceListener().onClosed();
                    }

                    @Override
                    public void onClickIntercept(InterceptAdapter interceptAdapter) {
                        if (NativeSerial.this.adRequestBody != null) {
                            NativeSerial.this.adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                        }
                    }
                })
                .setReturnUrlsForImageAssets(adRequestBody != null && adRequestBody.isUrlForImage())
                .build();
    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "NativeSerial start Load");
        // Does nothing until setAllianceExecuter has supplied an executor.
        if (nativeAd != null) {
            nativeAd.setRequestBody(mAdRequestBody);
            nativeAd.loadAd();
        }
    }

    public BaseNative getNative() {
        return nativeAd;
    }

    /**
     * Releases only this executor; the chain links and the caller's body stay so that the error
     * path can move on or report.
     */
    protected void destroySelf() {
        if (nativeAd != null) {
            AdLogUtil.Log().d(TAG, "AdFanNativeSerial destroy self");
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

    @Override
    public void destroyAd() {
        // The caller's body is cleared first, then later handlers are destroyed and unlinked, and
        // this executor goes last.
        adRequestBody = null;
        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");
            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroySelf();
    }

    @Override
    public void setAllianceExecuter(BaseNative baseNative) {
        nativeAd = baseNative;
    }

    @Override
    public String toString() {
        // Nests each later handler's string through nextHandler.
        return "NativeSerial{" +
                "TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                ", mNative=" + nativeAd +
                '}';
    }
}

/*
 * Builds interstitial ads for CachedAdLoader and hands them out from one static cache keyed by
 * slot id, which every InterstitialCacheHandler shares. createAd builds a platform interstitial
 * adapter by reflection. getBestResult takes a cached interstitial, destroys the one held before,
 * and points the new one's listener at this request. When a load is reported through
 * onAllianceLoadedObject, the handler tells the request listener. Unless the request says the app
 * shows interstitials, it also takes a cached interstitial and shows it at once. releaseAd and
 * notifyAllianceObject cast their argument to BaseInterstitial and delegate.
 */
package com.zero.mediation.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.BaseAdLoader;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.util.PlatformRegistry;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class InterstitialCacheHandler extends CachedAdLoader {

    /**
     * Static, so one cache serves every handler instance. Entries are taken by slot id.
     */
    private static AdCache<BaseInterstitial> adCache = new AdCache<>();

    public InterstitialCacheHandler(String name,TAdRequestBody requestBody) {
        super(name,requestBody);
    }

    /**
     * The iad argument is not used. The ad that is shown is whichever one takeCachedInterstitial
     * yields.
     */
    protected void notifyInterstitialLoaded(BaseInterstitial iad) {
            if (mRequestBody.getAllianceListener() != null){
                mRequestBody.getAllianceListener().onAllianceLoad();
            }

            // When isShowInterstitialAdByApk is true, the ad stays in the cache for a later
            // takeCachedInterstitial call.
            if (!mRequestBody.isShowInterstitialAdByApk()){
                BaseInterstitial interstitial = takeCachedInterstitial();
                // A non-null result is the same object now held in mBestResult.
                if (interstitial != null) {
                    ((BaseInterstitial) mBestResult).show();
                }
            }
    }

    /**
     * Points the forwarding listener of the ad's original request at requestBody. It stops
     * silently if the ad, its request body or its listener is null, or if the listener is not a
     * ForwardingAllianceListener.
     */
    protected void notifyAllianceListener(@NonNull BaseInterstitial interstitial,TAdRequestBody requestBody) {
        if (interstitial == null){
            return;
        }

        TAdRequestBody sourceRequestBody = interstitial.getRequestBody();
        if (sourceRequestBody == null){
            return;
        }

        TAdAllianceListener allianceListener = sourceRequestBody.getAllianceListener();
        if (allianceListener == null){
            return;
        }

        if (allianceListener instanceof BaseAdLoader.ForwardingAllianceListener){
            ((BaseAdLoader.ForwardingAllianceListener) allianceListener).setRequestBody(requestBody);
        }
    }

    protected BaseInterstitial createInterstitial(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody responseBody, int requestCount) {
        return buildInterstitial(context, netWork, responseBody);
    }

    protected void destroyInterstitial(BaseInterstitial interstitial) {
        if (interstitial != null) {
            interstitial.destroyAd();
        }
    }

    @NonNull
    @Override
    protected AdCache<BaseInterstitial> getAdCache() {
        return adCache;
    }

    /**
     * On a hit, the previously held interstitial is destroyed before the new one replaces it, and
     * the new one's forwarding listener is pointed at this request. On a miss, only an error is
     * logged and the old mBestResult is still returned, possibly null.
     */
    public BaseInterstitial takeCachedInterstitial() {
        BaseInterstitial interstitial = getAdCache().getCache(mSlotId);
        if (interstitial != null){
            if (mBestResult != null){
                ((BaseInterstitial) mBestResult).destroyAd();
                mBestResult = null;
            }

            mBestResult = interstitial;
            notifyAllianceListener(interstitial,mRequestBody);
        }else {
            AdLogUtil.Log().e("InterstitialCacheHandler","no ad or all ad is expired");

        }
        return (BaseInterstitial) mBestResult;
    }

    /**
     * Returns null when the network id has no source name, no class is registered for the source,
     * or reflection throws. The throwable is logged.
     */
    private BaseInterstitial buildInterstitial(Context mContext, final NetWork network, final ResponseBody responseBody) {
        // With no source name, or no class registered for the source, construction is skipped and
        // null is returned.
        String source = PlatformRegistry.getSourceNameById(network.getId());

        HashMap<String, Class> interstitialMap = PlatformRegistry.getInstance().getInterClasses();


        BaseInterstitial interstitial = null;

        if (!TextUtils.isEmpty(source)) {
            Class<? extends BaseInterstitial> cls = interstitialMap.get(source);

            if (cls != null) {
                // Instantiate the platform's interstitial adapter reflectively
                Class[] argsClass = new Class[]{Context.class, String.class, String.class,TrackInfor.class};
                // The arguments follow the constructor order (Context, String, String,
                // TrackInfor), with the cid concatenated into a String. Unlike banners, no size is
                // passed.
                Object[] values = new Object[]{mContext, responseBody.getCid() + "", network.getPmid(),BaseAd.createTrackInfor(network, responseBody, mSlotId)};
                try {
                    Constructor<? extends BaseInterstitial> constructor = cls.getConstructor(argsClass);
                    interstitial = constructor.newInstance(values);
                    interstitial.setPriority(network.getPriority());
                    interstitial.setTtl(network.getTtl());
                    interstitial.setAdSource(network.getId());
                } catch (Throwable throwable) {
                    // The result is forced to null, so a setter that throws after construction
                    // also yields null rather than a half-configured ad.
                    AdLogUtil.Log().e("InterstitialCacheHandler", "create interstitial fail:" + throwable);
                    interstitial = null;
                }
            }
        }

        return interstitial;
    }

    @Override
    public Object getBestResult() {
        // Taking from the cache means each call may consume an entry and destroy the previously
        // returned interstitial.
        return takeCachedInterstitial();
    }

    @Override
    protected void releaseAd(Object object) {
        // Expects a BaseInterstitial. Any other type throws ClassCastException, and null is
        // ignored by destroyInterstitial.
        destroyInterstitial((BaseInterstitial) object);

    }

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody responseBody, int requestCount) {
        return createInterstitial(context,network,responseBody,requestCount);
    }

    @Override
    protected void  notifyAllianceObject(@NonNull Object object,TAdRequestBody requestBody) {
        notifyAllianceListener((BaseInterstitial) object,requestBody);
    }

    @Override
    protected void onAllianceLoadedObject(Object object) {
        // Taking and showing happen here, so a reported load can consume a cached ad right away.
        notifyInterstitialLoaded((BaseInterstitial) object);
    }
}

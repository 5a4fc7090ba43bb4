/*
 * Builds banner ads for CachedAdLoader and hands them out from one static banner cache keyed by
 * slot id, so every BannerCacheHandler shares it. The createAd hook builds a platform banner
 * adapter by reflection from a network entry and its response. getBestResult takes a cached banner
 * and destroys the banner this handler held before. releaseAd destroys a banner, and
 * notifyAllianceObject and onAllianceLoadedObject pass on listener retargeting and load events.
 * Call setAdSize before banners are built, because the size is read when each adapter is
 * constructed.
 */
package com.zero.mediation.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseBanner;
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

public class BannerCacheHandler extends CachedAdLoader{

    /**
     * Static, so cached banners outlive this handler, and any handler with the same slot id can
     * take them.
     */
    private static AdCache<BaseBanner> adCache = new AdCache<>();

    /**
     * Passed as the int argument of each banner adapter constructor. It stays 0 unless setAdSize
     * runs before the banner is built.
     */
    private int adSize;

    public BannerCacheHandler(String name,TAdRequestBody requestBody) {
        super(name,requestBody);
    }

    /**
     * The banner argument is not used. Only the listener of this handler's own request hears of
     * the load.
     */
    protected void notifyAllianceLoaded(BaseBanner banner) {
        if (mRequestBody.getAllianceListener() != null){
            mRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    /**
     * Points the forwarding listener of the banner's original request at requestBody, so the
     * banner's later callbacks follow the current request. It stops silently if the banner, its
     * request body or its listener is null, or if the listener is not a
     * ForwardingAllianceListener.
     */
    protected void notifyAllianceListener(@NonNull BaseBanner banner,TAdRequestBody requestBody) {
        if (banner == null){
            return;
        }

        TAdRequestBody sourceRequestBody = banner.getRequestBody();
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

    protected BaseBanner createBanner(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody responseBody, int requestCount) {
        return buildBanner(context, netWork, responseBody);
    }

    /**
     * On a hit, the banner held in mBestResult is destroyed and replaced, so each handler keeps at
     * most one taken banner alive, and the new banner's listener is pointed at this request. On a
     * miss, the previous mBestResult is returned unchanged, and it may be null.
     */
    public BaseBanner takeCachedBanner() {
        BaseBanner banner = getAdCache().getCache(mSlotId);
        if (banner != null){
            if (mBestResult != null){
                ((BaseBanner) mBestResult).destroyAd();
                mBestResult = null;
            }

            mBestResult = banner;
            notifyAllianceListener(banner,mRequestBody);
            return banner;
        }

        AdLogUtil.Log().e("BannerCacheHandler","no ad or all ad is expired");
        return (BaseBanner) mBestResult;

    }

    protected void destroyBanner(BaseBanner banner) {
        if (banner != null) {
            banner.destroyAd();
        }
    }

    @Override
    protected AdCache<BaseBanner> getAdCache() {
        return adCache;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    private BaseBanner buildBanner(Context mContext, final NetWork network, final ResponseBody responseBody) {
        // An empty source name, or a source with no registered class, skips construction and
        // returns null.
        String source = PlatformRegistry.getSourceNameById(network.getId());

        HashMap<String, Class> bannerMap = PlatformRegistry.getInstance().getBannerClasses();


        BaseBanner baseBanner = null;

        if (!TextUtils.isEmpty(source)) {
            Class<? extends BaseBanner> cls = bannerMap.get(source);

            if (cls != null) {
                // Instantiate the platform's banner adapter reflectively
                Class[] argsClass = new Class[]{Context.class, String.class, String.class,Integer.TYPE,TrackInfor.class};
                // The arguments follow the constructor order (Context, String, String, int,
                // TrackInfor). The cid is turned into a String by concatenation.
                Object[] values = new Object[]{mContext, responseBody.getCid() + "", network.getPmid(),adSize,BaseAd.createTrackInfor(network, responseBody, mSlotId)};
                try {
                    Constructor<? extends BaseBanner> constructor = cls.getConstructor(argsClass);
                    baseBanner = constructor.newInstance(values);
                    baseBanner.setPriority(network.getPriority());
                    baseBanner.setTtl(network.getTtl());
                    baseBanner.setAdSource(network.getId());
                } catch (Throwable throwable) {
                    // When the lookup or construction fails, baseBanner keeps its null and null is
                    // returned.
                    throwable.printStackTrace();
                }
            }
        }

        return baseBanner;
    }

    @Override
    public Object getBestResult() {
        // Each call can consume a cached banner and destroy the one returned before, so repeated
        // calls are not free reads.
        return takeCachedBanner();
    }

    @Override
    protected void releaseAd(Object object) {
        destroyBanner((BaseBanner) object);

    }

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody responseBody, int requestCount) {
        return createBanner(context,network,responseBody,requestCount);
    }

    @Override
    protected void  notifyAllianceObject(@NonNull Object object,TAdRequestBody requestBody) {
        notifyAllianceListener((BaseBanner) object,requestBody);
    }

    @Override
    protected void onAllianceLoadedObject(Object object) {
        notifyAllianceLoaded((BaseBanner) object);
    }
}

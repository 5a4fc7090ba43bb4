/*
 * Builds banner ads for a slot from the mediation response by reflecting on the class registered
 * for each network's platform, and hands out banners from one static cache shared by every
 * instance. When a cached banner is taken, the banner previously held in currentCache is
 * destroyed. The new banner's proxy listener is then repointed at this handler's request, so its
 * callbacks reach the current caller. The size set through setBannerSize is passed into each
 * constructor, so it has to be set before ads are created.
 */
package app.ad.core.banner;

import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import ad.pool.BaseAdHandler;
import app.ad.util.AdPlatformRegistry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 丢进来一个组广告
 * 获取最后的广告adCache
 */
public class BannerAdHandler extends AdPoolLoader<BaseBanner, BaseBanner> {

    /**
     * Static: all instances read and write the same cache, looked up by slot id.
     */
    public static AdCache<BaseBanner> cache = new AdCache<>();
    /**
     * Holds 0 until setBannerSize is called; createBanner reads it at construction time, so a
     * later change affects only banners built afterwards.
     */
    public int bannerType;

    public BannerAdHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onAdLoaded(BaseBanner baseBanner) {
        // Only notifies the caller; it neither takes the banner from the cache nor shows it.
        if (requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public void bindListener(@NonNull BaseBanner baseBanner, TAdRequestBody requestBody) {
        if (baseBanner == null) {
            return;
        }
        TAdRequestBody oldRequest = baseBanner.getRequestBody();
        if (oldRequest == null) {
            return;
        }
        TAdAllianceListener adListener = oldRequest.getAllianceListener();
        if (adListener == null) {
            return;
        }
        // Only an AllianceListenerProxy can be repointed; a listener of any other type keeps its
        // original target.
        if (adListener instanceof BaseAdHandler.AllianceListenerProxy) {
            ((BaseAdHandler.AllianceListenerProxy) adListener).setRequest(requestBody);
        }
    }

    @Override
    public BaseBanner createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody response,
                               int index) {
        return createBanner(context, network, response);
    }

    @Override
    public BaseBanner getCurrentCache() {
        // When the cache has nothing for the slot, currentCache is left unchanged, so the
        // previously held banner, or null, is returned.
        BaseBanner baseBanner = getAdCache().getCache(slotId);
        if (baseBanner != null) {
            // The old banner is destroyed before it is replaced, so each handler holds at most one
            // banner at a time.
            if (currentCache != null) {
                currentCache.destroyAd();
                currentCache = null;
            }
            currentCache = baseBanner;
            bindListener(currentCache, requestBody);
        }
        else {
            AdLogUtil.Log().e("BannerCacheHandler", "no ad or all ad is expired");
        }
        return currentCache;
    }

    @Override
    public void destroyAd(BaseBanner baseBanner) {
        if (baseBanner != null) {
            baseBanner.destroyAd();
        }
    }

    @Override
    public AdCache<BaseBanner> getAdCache() {
        return cache;
    }

    @Override
    public void setBannerSize(int bannerSize) {
        this.bannerType = bannerSize;
    }

    public int getBannerType() {
        return bannerType;
    }

    /**
     * 创建mediation-识别到广告平台之后，在AdPlatformRegistry.getInstance().getBannerClasses()
     * 中找到对应的class
     *
     * @param network network中包含了广告位、广告类型、广告平台等信息
     */
    public final BaseBanner createBanner(Context context, NetWork network, ResponseBody response) {
        // Returns null when the network id maps to no platform name, the platform has no
        // registered class, or the constructor lookup or call or a setter fails. Registered classes
        // need a public constructor (Context, String, String, int, TrackInfor).
        String platform = AdPlatformRegistry.getSourceNameByType(network.getId());
        HashMap<String, Class> bannerClasses = AdPlatformRegistry.getInstance().getBannerClasses();
        BaseBanner baseBanner = null;
        if (!TextUtils.isEmpty(platform)) {
            Class clz = bannerClasses.get(platform);
            if (clz != null) {
                Class[] cArgs = new Class[]{Context.class, String.class, String.class, int.class, TrackInfor.class};
                // response.getCid() is turned into text by string concatenation to fit the first
                // String parameter.
                Object[] params = new Object[]{context, response.getCid() + "", network.getPmid(), bannerType,
                                               TBaseAd.createTrackInfor(network, response, slotId)};
                try {
                    Constructor con = clz.getConstructor(cArgs);
                    baseBanner = (BaseBanner) con.newInstance(params);
                    // Network priority, ttl, price, source id and type are copied onto the new
                    // banner; an exception from any setter also discards the instance through the
                    // catch below.
                    baseBanner.setPriority(network.getPriority());
                    baseBanner.setTtl(network.getTtl());
                    baseBanner.setEcpmPrice(network.getPrice());
                    baseBanner.setAdSource(network.getId());
                    baseBanner.setEcpmPrice(network.getPrice());

                    baseBanner.setType(network.getType());

                }
                catch (Throwable e) {
                    e.printStackTrace();
                    baseBanner = null;
                }
            }
        }
        return baseBanner;
    }


}

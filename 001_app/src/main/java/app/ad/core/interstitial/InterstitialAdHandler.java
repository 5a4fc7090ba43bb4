/*
 * Creates interstitial ads for a slot from the mediation response by reflecting on the class
 * registered for the network's platform, and keeps them in one static cache shared by every
 * instance. When a load completes, the caller is notified first. Unless the request says the app
 * will show the ad itself, the handler then takes an ad from the cache and shows it at once.
 * Taking an ad from the cache destroys the previously held interstitial and repoints the new one's
 * proxy listener to this handler's request.
 */
package app.ad.core.interstitial;

import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import ad.pool.BaseAdHandler;
import app.ad.util.AdPlatformRegistry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class InterstitialAdHandler extends AdPoolLoader<BaseInterstitial, BaseInterstitial> {

    /**
     * Static, so every handler reads and writes the same pool, keyed by slot id.
     */
    public static AdCache<BaseInterstitial> cache = new AdCache<>();

    public InterstitialAdHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onAdLoaded(BaseInterstitial baseInterstitial) {
        // The caller hears about the load before the automatic show below is started.
        if (requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceLoad();
        }
        // When isShowInterstitialAdByApk is false the ad is shown immediately; when it is true,
        // showing is left to whoever calls getCurrentCache.
        if (!requestBody.isShowInterstitialAdByApk()) {
            // getCurrentCache also returns the previously held ad when the cache has none for this
            // slot, and in that case that ad is the one shown.
            if (getCurrentCache() != null) {
                currentCache.show();
            }
        }
    }

    @Override
    public void bindListener(@NonNull BaseInterstitial baseInterstitial, TAdRequestBody requestBody) {
        if (baseInterstitial == null) {
            return;
        }
        TAdRequestBody oldRequest = baseInterstitial.getRequestBody();
        if (oldRequest == null) {
            return;
        }
        TAdAllianceListener adListener = oldRequest.getAllianceListener();
        if (adListener == null) {
            return;
        }
        // Repointing the proxy makes the cached ad's clicks, closes and errors reach this
        // handler's request instead of the request that loaded it.
        if (adListener instanceof BaseAdHandler.AllianceListenerProxy) {
            ((BaseAdHandler.AllianceListenerProxy) adListener).setRequest(requestBody);
        }
    }

    @Override
    public BaseInterstitial createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody response, int index) {
        return createInterstitial(context, network, response);
    }


    @Override
    public void destroyAd(BaseInterstitial baseInterstitial) {
        if (baseInterstitial != null) {
            baseInterstitial.destroyAd();
        }
    }

    @NonNull
    @Override
    public AdCache<BaseInterstitial> getAdCache() {
        return cache;
    }

    @Override
    public BaseInterstitial getCurrentCache() {
        // currentCache is left as it was when the lookup misses, so the method then returns
        // whatever it held before, possibly null.
        BaseInterstitial baseInterstitial = getAdCache().getCache(slotId);
        if (baseInterstitial != null) {
            // At most one interstitial is held per handler: the old one is destroyed before the
            // cached one replaces it.
            if (currentCache != null) {
                currentCache.destroyAd();
                currentCache = null;
            }
            currentCache = baseInterstitial;
            bindListener(currentCache, requestBody);
        }
        else {
            AdLogUtil.Log().e("InterstitialCacheHandler", "no ad or all ad is expired");
        }
        return currentCache;
    }

    /**
     * 创建mediation-识别到广告平台之后，在AdPlatformRegistry.getInstance().getInterClasses()
     * 中找到对应的class
     *
     * @param network network中包含了广告位、广告类型、广告平台等信息
     */
    public final BaseInterstitial createInterstitial(Context context, NetWork network, ResponseBody response) {
        // Returns null when the platform or its class is not found or the constructor or a setter
        // fails; such failures are logged.
        // Registered classes need a public constructor (Context, String, String, TrackInfor),
        // without the slot int used for banners.
        String platform = AdPlatformRegistry.getSourceNameByType(network.getId());
        HashMap<String, Class> interstitialClasses = AdPlatformRegistry.getInstance().getInterClasses();
        BaseInterstitial adInterstitial = null;
        if (!TextUtils.isEmpty(platform)) {
            Class clz = interstitialClasses.get(platform);
            if (clz != null) {
                Class[] cArgs = new Class[]{Context.class, String.class, String.class, TrackInfor.class};
                Object[] params = new Object[]{context, response.getCid() + "", network.getPmid(), TBaseAd.createTrackInfor
                        (network, response, slotId)};
                try {
                    Constructor con = clz.getConstructor(cArgs);
                    adInterstitial = (BaseInterstitial) con.newInstance(params);
                    adInterstitial.setPriority(network.getPriority());
                    adInterstitial.setTtl(network.getTtl());
                    adInterstitial.setEcpmPrice(network.getPrice());
                    adInterstitial.setAdSource(network.getId());

                    adInterstitial.setType(network.getType());

                }
                catch (Throwable e) {
                    // The catch takes Throwable, so even errors raised inside the constructor end
                    // here and give null rather than propagating to the caller.
                    AdLogUtil.Log().e("InterstitialAdHandler", "create interstitial exception " + e);
                    adInterstitial = null;
                }
            }
        }
        return adInterstitial;
    }

}

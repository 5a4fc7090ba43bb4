/*
 * Builds and hands out splash ads for one slot, keeping loaded ads in a static cache shared by all
 * SplashCacheHandler instances. createExecuter delegates to instantiateAd, which chooses the
 * platform's splash class from PlfmExistsUtil and builds it by reflection. takeCache moves one ad
 * from the shared cache into the handler's cache field, destroying the ad held there before.
 * fillCache then points that ad's wrapped listener at this handler's request body. onCacheReady
 * only reports that loading finished.
 */
package com.zero.mediation.handler.splash;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.TBaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.LoadHandler;
import com.zero.mediation.util.PlfmExistsUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class SplashCacheHandler extends CacheHandler<BaseSplash, BaseSplash> {

    public static AdCache<BaseSplash> splashCache = new AdCache<>();

    public SplashCacheHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onCacheReady(BaseSplash baseSplash) {
        if (requestBody.getAllianceListener() != null) {
            // The no-argument callback is used, so the loaded splash ad itself is not passed to
            // the listener.
            requestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public void fillCache(@NonNull BaseSplash base, TAdRequestBody forceRequestBody) {
        // A null ad is ignored even though the parameter is marked non-null.
        if (base == null) {
            return;
        }
        // The listener is read from the ad's own request body, not from this handler's.
        TAdRequestBody tAdRequestBody = base.getRequestBody();
        if (tAdRequestBody== null) {
            return;
        }
        TAdAllianceListener tAdAllianceListener = tAdRequestBody.getAllianceListener();
        if (tAdAllianceListener == null) {
            return;
        }
        // Other listener types keep their request body.
        if (tAdAllianceListener instanceof LoadHandler.WrapTAdAllianceListener) {
            ((LoadHandler.WrapTAdAllianceListener) tAdAllianceListener).setTAdRequestBody(forceRequestBody);
        }
    }

    @Override
    public BaseSplash takeCache() {
        BaseSplash splash;
        // Takes one ad for this slot from the shared cache.
        splash = getAdCache().getCache(slotId);
        if (splash != null) {
            // The old held ad is destroyed before the new one replaces it in the cache field.
            if (cache != null) {
                cache.destroyAd();
                cache = null;
            }
            cache = splash;
            fillCache(splash, requestBody);
            return splash;
        }
        AdLogUtil.Log().e("SplashCacheHandler","no ad or all ad is expired");
        // If the cache is empty, the previously held ad, possibly null, is returned once more.
        return cache;
    }

    @Override
    public BaseSplash createExecuter(@NonNull Context context, @NonNull NetWork networkBean, @NonNull ResponseBody responseBody, int requestNbr) {
        // requestNbr is not used for splash ads.
        return instantiateAd(context, networkBean, responseBody);
    }

    @Override
    public void cancelCache(BaseSplash adBase) {
        if (adBase != null) {
            // Cancelled splash ads are destroyed immediately.
            adBase.destroyAd();
        }
    }

    @Override
    public @NonNull AdCache<BaseSplash> getAdCache() {
        return splashCache;
    }

    // Creates the platform's splash ad class by reflection; failures are ignored
    public final BaseSplash instantiateAd(@NonNull Context context,
                                          @NonNull NetWork networkBean,
                                          @NonNull ResponseBody responseBody) {
        BaseSplash instantiateAd = null;
        // An empty source name, or one missing from the splash class map, skips construction and
        // gives null.
        String sourceName = PlfmExistsUtil.sourceNameForType(networkBean.getId());
        HashMap<String, Class<? extends BaseSplash>> classes =
                PlfmExistsUtil.getInstance().getSplashClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class<? extends BaseSplash> aClass = classes.get(sourceName);
            if (aClass != null) {
                // Platform classes must expose a public constructor with exactly these four
                // parameter types.
                Class[] c = new Class[]{Context.class, String.class,
                        String.class, TrackInfor.class};
                // The cid is turned into a String by appending an empty string.
                Object[] paramsValues = new Object[]{context, responseBody.getCid() + "",
                        networkBean.getPmid(), TBaseAd.createTrackInfor(networkBean,
                        responseBody, slotId)};
                // The setters run only after construction succeeds. A throw here is logged, and
                // the method returns null.
                try {
                    Constructor<? extends BaseSplash> constructor = aClass.getConstructor(c);
                    instantiateAd =
                            constructor.newInstance(paramsValues);
                    instantiateAd.setPriority(networkBean.getPriority());
                    instantiateAd.setTtl(networkBean.getTtl());
                    instantiateAd.setEcpmPrice(networkBean.getPrice());
                    instantiateAd.setAdSource(networkBean.getId());
                    instantiateAd.setType(networkBean.getType());
                } catch (Throwable throwable) {
                    AdLogUtil.Log().e("SplashCacheHandler", "newInstance exception " + throwable);
                    instantiateAd = null;
                }
            }
        }
        return instantiateAd;
    }
}

/*
 * Serves interstitial ads for one slot from interstitialCache, a static cache shared by every
 * instance. createExecuter builds each ad reflectively from the class registered for the network's
 * source name. takeCache swaps the held ad for a fresh one from the cache, destroying the old one
 * and redirecting the new one's wrapped listener to this handler's requestBody through fillCache.
 * When the cache signals readiness, onCacheReady reports a load and, unless the request asks the
 * app to show the ad itself, takes and shows an ad at once.
 */
package com.zero.mediation.handler.interstial;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseInterstitial;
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

public class InterstialCacheHandler extends CacheHandler<BaseInterstitial, BaseInterstitial> {


    /**
     * Static, so an interstitial cached under a slot id by one handler can be taken by any other
     * handler for the same slot.
     */
    public static AdCache<BaseInterstitial> interstitialCache = new AdCache();

    public InterstialCacheHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onCacheReady(BaseInterstitial executer) {
        // The load callback fires before the optional show, so the listener learns of the load
        // even when the ad is displayed immediately afterwards.
        if (requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceLoad();
        }
       /**
        * 预加载并show
        * */
        if (!requestBody.isShowInterstitialAdByApk() && takeCache() != null) {
            // takeCache in the condition has already made cache the freshly taken ad.
            cache.show();
        }
    }

    @Override
    public void fillCache(@NonNull BaseInterstitial executer, TAdRequestBody requestBody) {
        // Guards return silently, and only a listener of the wrapper type is switched to the given
        // body; any other listener keeps its original request.
        if (executer == null) return;
        TAdRequestBody adBody = executer.getRequestBody();
        if (adBody == null) return;
        TAdAllianceListener listener = adBody.getAllianceListener();
        if (listener == null) return;
        if (listener instanceof LoadHandler.WrapTAdAllianceListener) {
            ((LoadHandler.WrapTAdAllianceListener) listener).setTAdRequestBody(requestBody);
        }
    }

    @Override
    public BaseInterstitial createExecuter(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody body, int requestNbr) {
        return createInterstitial(context, network, body);
    }


    @Override
    public void cancelCache(BaseInterstitial cache) {
        if (cache != null) cache.destroyAd();
    }

    @NonNull
    @Override
    public AdCache<BaseInterstitial> getAdCache() {
        return interstitialCache;
    }

    @Override
    public BaseInterstitial takeCache() {
        // When nothing valid is cached, the held ad is kept and returned unchanged, which may be
        // null.
        BaseInterstitial interstitial = getAdCache().getCache(slotId);
        if (interstitial != null) {
            if (cache != null) {
                cache.destroyAd();
                cache = null;
            }
            this.cache = interstitial;
            fillCache(interstitial, requestBody);
        } else {
            AdLogUtil.Log().e("InterstitialCacheHandler", "no ad or all ad is expired");
        }
        return cache;
    }

    public final BaseInterstitial createInterstitial(Context context, NetWork network, ResponseBody responseBody) {
        BaseInterstitial interstitial = null;
        String sourceName = PlfmExistsUtil.sourceNameForType(network.getId());
        HashMap<String, Class<? extends BaseInterstitial>> classes = PlfmExistsUtil.getInstance().getInterClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class cls = classes.get(sourceName);
            if (cls != null) {
                // Unlike the banner constructor, there is no position argument; the class must
                // have a public constructor with exactly these four parameter types in this order.
                Class[] parameterType = new Class[]{Context.class, String.class, String.class, TrackInfor.class};
                Object[] param = new Object[]{
                        context,
                        responseBody.getCid() + "",
                        network.getPmid(),
                        TBaseAd.createTrackInfor(network, responseBody, slotId)
                };
                // A throw in lookup, construction or a setter is logged and returns null.
                try {
                    Constructor constructor = cls.getConstructor(parameterType);
                    interstitial = (BaseInterstitial) constructor.newInstance(param);
                    interstitial.setPriority(network.getPriority());
                    interstitial.setTtl(network.getTtl());
                    interstitial.setEcpmPrice(network.getPrice());
                    interstitial.setAdSource(network.getId());
                    interstitial.setType(network.getType());
                } catch (Throwable e) {
                    AdLogUtil.Log().e("InterstialCacheHandler", "newInstance exception " + e);
                    interstitial = null;
                }
            }
        }
        return interstitial;
    }


}

/*
 * Builds, hands out and rebinds native ads for one slot on top of a static cache that every
 * NativeCacheHandler instance shares. createExecuter builds one network's ad through
 * instantiateAd, which picks the platform's class by reflection. createCache pulls ad lists from
 * the shared cache, and onCacheReady reports them to the request's alliance listener. When ads are
 * taken out through fillCache, getCachedAd or getCachedAds, bindAllianceListener points each ad's
 * wrapped listener at this handler's request body.
 */
package com.zero.mediation.handler.native_;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.ad.TBaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.LoadHandler;
import com.zero.mediation.util.ConfigUtil;
import com.zero.mediation.util.PlfmExistsUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeCacheHandler extends CacheHandler<BaseNative,
        ArrayList<TAdNativeInfo>> {

    /**
     * Static, so ads stored by one handler instance can be taken by any later handler for the same
     * slot id.
     */
    public static AdCache<TAdNativeInfo> nativeCache = new AdCache<>();
    public static ArrayList<TAdNativeInfo> nativeList = new ArrayList<>();
    /**
     * Read once in the constructor and copied onto every native ad that instantiateAd creates.
     */
    public int choicesPosition;

    public NativeCacheHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
        choicesPosition = ConfigUtil.getSourceCount("admob");
    }

    @Override
    public void onCacheReady(final ArrayList<TAdNativeInfo> bases) {
        // Without an alliance listener the ready list is not reported anywhere.
        if (requestBody.getAllianceListener() != null) {
            // With flag 4 set, the listener is told of the load without the list. createCache
            // returns null under the same flag.
            if (requestBody.hasFlag(4)) {
                requestBody.getAllianceListener().onAllianceLoad();
            } else {
                requestBody.getAllianceListener().onAllianceLoad(bases);
            }
        }
    }

    @Override
    public @NonNull
    AdCache<TAdNativeInfo> getAdCache() {
        return nativeCache;
    }

    @Override
    public ArrayList<TAdNativeInfo> createCache() {
        if (requestBody.hasFlag(4)) {
            return null;
        } else {
            // At least one ad is requested: a fetch number of 0 becomes 1, while 3 asks the cache
            // for three ads of this slot.
            return nativeCache.getCaches(slotId, Math.max(requestBody.getFetchNum(), 1));
        }
    }

    @Override
    public void fillCache(ArrayList<TAdNativeInfo> bases,
                          TAdRequestBody requestBody) {
        // A null list, such as createCache returns under flag 4, is ignored.
        if (bases == null) {
            return;
        }
        // Each ad is rebound to the given request body, and bindAllianceListener skips ads that
        // lack a wrapped listener.
        for (TAdNativeInfo baseNative : bases) {
            bindAllianceListener(baseNative, requestBody);
        }
    }

    @Override
    public BaseNative createExecuter(@NonNull Context context,
                                     @NonNull NetWork networkBean,
                                     @NonNull ResponseBody responseBody,
                                     int requestNbr) {
        return instantiateAd(context, networkBean, responseBody, requestNbr);
    }

    @Override
    public void cancelCache(ArrayList<TAdNativeInfo> baseNatives) {
    }

    @Override
    public boolean hasCachedAds() {
        // Checks the shared static cache under this handler's own slot id.
        return nativeCache.hasAds(slotId);
    }

    @Override
    public int getMaxRequestPerNetwork() {
        // Fixed value for native ads, independent of the request body.
        return 5;
    }

    public TAdNativeInfo getCachedAd(String slotId) {
        // An empty or null slot id returns null without touching the cache.
        if (TextUtils.isEmpty(slotId)) {
            return null;
        }
        // Takes from the cache under the slot id passed in, which need not be this handler's slot;
        // the ad is still bound to this handler's request body.
        TAdNativeInfo nativeAd = nativeCache.getCache(slotId);
        bindAllianceListener(nativeAd, requestBody);
        return nativeAd;
    }

    public ArrayList<TAdNativeInfo> getCachedAds(String slotId, int count) {
        // Returns null, not an empty list, when count is below 1 (for example 0) or the slot id is
        // empty.
        if (count < 1 || TextUtils.isEmpty(slotId)) {
            return null;
        }
        ArrayList<TAdNativeInfo> cacheAds = nativeCache.getCaches(slotId, count);
        // fillCache accepts a null result from the cache.
        fillCache(cacheAds, requestBody);
        return cacheAds;
    }

    /**
     * Walks from the ad to its wrapper, the ad implementation, that implementation's request body
     * and its listener, returning quietly at the first null. Only a
     * LoadHandler.WrapTAdAllianceListener is changed: it is given forceRequestBody, so the wrapper
     * holds the request body of whoever takes the ad. Other listener types are left as they are.
     */
    public final void bindAllianceListener(TAdNativeInfo input, TAdRequestBody forceRequestBody) {
        if (input == null) {
            return;
        }
        NativeAdWrapper nativeAdWrapper = input.getNativeAdWrapper();
        if (nativeAdWrapper == null) {
            return;
        }
        Iad iad = nativeAdWrapper.getAdImpl();
        if (iad == null) {
            return;
        }
        TAdRequestBody tAdRequestBody = iad.getRequestBody();
        if (tAdRequestBody == null) {
            return;
        }
        TAdAllianceListener tAdAllianceListener = tAdRequestBody.getAllianceListener();
        if (tAdAllianceListener == null) {
            return;
        }
        if (tAdAllianceListener instanceof LoadHandler.WrapTAdAllianceListener) {
            ((LoadHandler.WrapTAdAllianceListener) tAdAllianceListener).setTAdRequestBody(forceRequestBody);
        }
    }

    // Creates the platform's native ad class by reflection
    public final BaseNative instantiateAd(@NonNull Context context,
                                          @NonNull NetWork networkBean,
                                          @NonNull ResponseBody responseBody,
                                          int requestNum) {
        BaseNative nativeInstance = null;
        // A missing or empty source name for the network id leaves the result null.
        String sourceName = PlfmExistsUtil.sourceNameForType(networkBean.getId());
        HashMap<String, Class<? extends BaseNative>> classes =
                PlfmExistsUtil.getInstance().getNativeClasses();
        int fetchNum = 1;
        if (requestBody != null) {
            fetchNum = requestBody.getFetchNum();
        }
        if (!TextUtils.isEmpty(sourceName)) {
            // Only platforms in PlfmExistsUtil's native class map can be built; an unknown name
            // gives null.
            Class<? extends BaseNative> aClass = classes.get(sourceName);
            if (aClass != null) {
                // Platform classes must declare a public constructor with exactly these parameter
                // types in this order, since getConstructor matches public constructors only.
                Class[] c = new Class[]{Context.class, String.class,
                        String.class, int.class, int.class, TrackInfor.class};
                // The cid is turned into a String by concatenation. The request number is raised
                // to at least 1, so 0 becomes 1 while 4 stays 4.
                Object[] paramsValues = new Object[]{context, responseBody.getCid() + "",
                        networkBean.getPmid(), Math.max(1, requestNum),
                        responseBody.getAdt(), TBaseAd.createTrackInfor(networkBean,
                        responseBody, slotId)};
                try {
                    Constructor<? extends BaseNative> constructor = aClass.getConstructor(c);
                    nativeInstance =
                            constructor.newInstance(paramsValues);
                    // The setters copy the network's priority, ttl, price, id and type, plus
                    // choicesPosition, onto the new ad.
                    nativeInstance.setPriority(networkBean.getPriority());
                    nativeInstance.setChoicesPosition(this.choicesPosition);
                    nativeInstance.setTtl(networkBean.getTtl());
                    nativeInstance.setEcpmPrice(networkBean.getPrice());
                    nativeInstance.setAdSource(networkBean.getId());
                    nativeInstance.setType(networkBean.getType());
                } catch (Throwable throwable) {
                    // Any failure, including a missing constructor or a throwing setter, is
                    // printed and turns the result into null, so callers must handle a null ad.
                    throwable.printStackTrace();
                    nativeInstance = null;
                }
            }
        }
        return nativeInstance;
    }
}

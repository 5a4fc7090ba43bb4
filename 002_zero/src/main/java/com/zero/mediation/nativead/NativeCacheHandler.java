/*
 * Builds native ads for CachedAdLoader and hands out TAdNativeInfo entries from one static cache
 * keyed by slot id. createAd builds a platform native adapter by reflection, passing it the
 * request count, the response's adt value and a choices position. createResult takes up to the
 * requested number of entries for this slot. onAllianceLoadedObject reports that list to the
 * request listener, either with the list or, under flag 4, without it. When entries are taken,
 * each one's forwarding listener is pointed at this handler's request. getCachedInfo and
 * getCachedInfos let callers take entries for any slot id directly.
 */
package com.zero.mediation.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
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
import com.zero.mediation.util.AdSwitchUtil;
import com.zero.mediation.util.PlatformRegistry;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeCacheHandler extends CachedAdLoader {

    /**
     * Static, so every NativeCacheHandler shares the same cached entries, looked up by slot id.
     */
    private static AdCache<TAdNativeInfo> adCache = new AdCache<>();
    /**
     * Read once per handler, when the handler is created, from the status for "admob". It is then
     * given to every native adapter this handler builds.
     */
    private int choicesPosition = AdSwitchUtil.getSourceStatus("admob") ;
    private static ArrayList<TAdNativeInfo> cachedInfoList = new ArrayList<>();

    public NativeCacheHandler(String name, TAdRequestBody requestBody) {
        super(name, requestBody);
    }


    /**
     * With flag 4, the listener gets the no-argument callback and the list is not passed on. This
     * matches takeCachedNatives, which returns null in that case.
     */
    protected void notifyNativeLoaded(ArrayList<TAdNativeInfo> infoList) {
        if (mRequestBody.getAllianceListener() != null) {
            if (mRequestBody.hasFlag(4)){
                mRequestBody.getAllianceListener().onAllianceLoad();
            }else {
                mRequestBody.getAllianceListener().onAllianceLoad(infoList);
            }
        }

    }

    @NonNull
    @Override
    protected AdCache<TAdNativeInfo> getAdCache() {
        return adCache;
    }

    protected ArrayList<TAdNativeInfo> takeCachedNatives() {
        if (mRequestBody.hasFlag(4)){
            return null;
        }
        // The fetch count is raised to at least 1. A fetchNum of 0 asks for 1 entry, and a
        // fetchNum of 3 asks for 3.
        return getAdCache().getCaches(mSlotId,Math.max(mRequestBody.getFetchNum(), 1));
    }


    /**
     * Points the forwarding listener of the entry's original request at requestBody, reached
     * through the wrapper and its ad impl. Any null link in that chain ends it silently.
     */
    private void notifyInfoListener(TAdNativeInfo info,TAdRequestBody requestBody) {
        // The listener is reached through info, its wrapper, the ad impl and the impl's request
        // body.
        if (info == null) {
            return;
        }
        NativeAdWrapper nativeAdWrapper = info.getNativeAdWrapper();
        if (nativeAdWrapper == null){
            return;
        }

        Iad nativeImpl = nativeAdWrapper.getAdImpl();
        if (nativeImpl == null){
            return;
        }

        TAdRequestBody sourceRequestBody = nativeImpl.getRequestBody();
        if (sourceRequestBody == null) {
            return;
        }

        TAdAllianceListener allianceListener = sourceRequestBody.getAllianceListener();
        if (allianceListener == null) {
            return;
        }

        if (allianceListener instanceof BaseAdLoader.ForwardingAllianceListener) {
            ((BaseAdLoader.ForwardingAllianceListener) allianceListener).setRequestBody(requestBody);
        }
    }

    /**
     * A null list is ignored. Null entries inside it are skipped one by one by notifyInfoListener.
     */
    protected void notifyListListener(ArrayList<TAdNativeInfo> infoArrayList,TAdRequestBody requestBody) {
        if (infoArrayList == null){
            return;
        }
        for (TAdNativeInfo info : infoArrayList){
            notifyInfoListener(info,requestBody);
        }
    }

    protected BaseNative createNative(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody responseBody, int requestCount) {
        return buildNative(context, netWork, responseBody, requestCount);
    }


    protected void destroyNatives(ArrayList<TAdNativeInfo> nativeInfoArrayList) {
    }

    private BaseNative buildNative(Context mContext, final NetWork network, final ResponseBody responseBody, int requestCount) {
        String source = PlatformRegistry.getSourceNameById(network.getId());
        HashMap<String, Class> nativeMap = PlatformRegistry.getInstance().getNativeClasses();

        BaseNative baseNative = null;

        int fetchNum = mRequestBody != null ? mRequestBody.getFetchNum() : 1;
        if (!TextUtils.isEmpty(source)) {
            Class<? extends BaseNative> cls = nativeMap.get(source);

            if (cls != null) {
                // Instantiate the platform's native adapter reflectively
                Class[] argsClass = new Class[]{Context.class, String.class, String.class, Integer.TYPE,int.class,TrackInfor.class};
                // The order must match (Context, String, String, int, int, TrackInfor).
                // Integer.TYPE and int.class are the same class. The request count is raised to
                // at least 1, so a request count of 0 becomes 1.
                Object[] values = new Object[]{mContext, responseBody.getCid() + "", network.getPmid(), Math.max(1,requestCount),responseBody.getAdt(),BaseAd.createTrackInfor(network, responseBody, mSlotId)};
                try {
                    Constructor<? extends BaseNative> constructor = cls.getConstructor(argsClass);
                    baseNative = constructor.newInstance(values);
                    baseNative.setPriority(network.getPriority());
                    baseNative.setChoicesPosition(choicesPosition);
                    baseNative.setTtl(network.getTtl());
                    baseNative.setAdSource(network.getId());
                } catch (Throwable throwable) {
                    // The result is forced to null, so a failure in any setter after construction
                    // also yields null.
                    AdLogUtil.Log().e("NativeCacheHandler", "create native fail:" + throwable);
                    baseNative = null;
                }
            }
        }

        return baseNative;
    }

    @Override
    protected boolean hasCachedAds() {
        // Only checks the shared cache for this handler's slot. Nothing is consumed.
        return adCache.hasAds(mSlotId);
    }

    @Override
    protected int getMaxRequestCount() {
        // Returns a fixed 5 for every request.
        return 5;
    }

    /**
     * Takes one entry for the given slot and points its listener at this handler's request. An
     * empty slot id returns null without touching the cache.
     */
    public TAdNativeInfo getCachedInfo(String slotId) {
        if (TextUtils.isEmpty(slotId)) {
            return null;
        }
        TAdNativeInfo tAdNativeInfo = adCache.getCache(slotId);
        notifyInfoListener(tAdNativeInfo,mRequestBody);
        return tAdNativeInfo;
    }

    /**
     * A fetchNum below 1 or an empty slot id returns null. Otherwise the returned entries have
     * their listeners pointed at this handler's request.
     */
    public ArrayList<TAdNativeInfo> getCachedInfos(String slotId, int fetchNum) {
        if (fetchNum < 1 || TextUtils.isEmpty(slotId)) {
            return null;
        }

        ArrayList<TAdNativeInfo> cachedInfos = adCache.getCaches(slotId, fetchNum);
        notifyListListener(cachedInfos,mRequestBody);
        return cachedInfos;
    }

    @Override
    protected void releaseAd(Object object) {
        // The object must be an ArrayList of TAdNativeInfo, and the unchecked cast is only
        // verified when elements are read.
        destroyNatives((ArrayList<TAdNativeInfo>) object);
    }

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody responseBody, int requestCount) {
        return createNative(context, network, responseBody, requestCount);
    }

    @Override
    protected void notifyAllianceObject(Object object,TAdRequestBody requestBody) {
        // Expects the same list shape that createResult returns.
        notifyListListener((ArrayList<TAdNativeInfo>) object,requestBody);
    }

    @Override
    protected void onAllianceLoadedObject(Object object) {
        notifyNativeLoaded((ArrayList<TAdNativeInfo>) object);
    }

    @Override
    protected Object createResult() {
        // May return null under flag 4, and then no cached entries are consumed.
        return takeCachedNatives();
    }
}

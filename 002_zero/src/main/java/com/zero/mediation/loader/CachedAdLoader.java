/*
 * Runs one cached, multi-network ad request for a slot. loadFromNetworks turns a server response
 * into one ad request per network, sorted by priority; it starts some at once and posts delayed
 * ones to a Handler, and each request reports back through its own CacheLoadListener. Every fill
 * is added to a shared AdCache. A best result is then reported at once when the filling network
 * has the top priority or flag 8 is set, and otherwise after the cache wait time.
 * tryLoadFromCache, on the main thread, can report cached ads before any request is made; finished
 * and cacheHit then block later reports, and an error reaches the caller only when every request
 * fails without a cache hit.
 */
package com.zero.mediation.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.transsion.core.utils.AppUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.ICacheAd;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.util.CarrierUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CachedAdLoader<T extends Iad, C> extends BaseAdLoader {
    /**
     * One request per network built by loadFromNetworks, in ascending priority order; its size is
     * the failure count that ends the load.
     */
    private ArrayList<T> ads = new ArrayList<>();
    /**
     * Milliseconds, since it is passed straight to sendEmptyMessageDelayed as the wait after a
     * lower-priority fill.
     */
    protected int cacheWaitTime;

    /**
     * Set on the first lower-priority fill and never cleared, so the cache wait is started at most
     * once per loader.
     */
    private boolean timerStarted;

    protected String slot_id;
    protected C bestResult;
    private int failedCount;
    /**
     * Set once a best result or failure is reported, or on destroy; later fills still enter the
     * cache but report nothing.
     */
    private boolean finished;

    /**
     * Set by tryLoadFromCache; while true, network fills do not report again and a total failure
     * is not reported.
     */
    private boolean cacheHit;

    private Handler mHandler;
    /**
     * Distinct delays in seconds, reused as Handler message codes so a fill can remove every
     * queued delayed load.
     */
    private ArrayList<Integer> pendingDelays;
    private T lastAd;

    private AdCache.AdCacheExpiredWatcher watcher = new AdCache.AdCacheExpiredWatcher() {
        @Override
        public void onExpired(ICacheAd ad) {
            AdLogUtil.Log().d("ssp", "ad expired");
            EventTrack.getInstance().logEventAdExpired(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slot_id, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(), AdNetUtil.getNetworkType(), 0, 0));
        }
    };

    public CachedAdLoader(String slot_id, TAdRequestBody requestBody) {
        // message 1000: cache wait time elapsed; any other message carries a delayed ad load
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        if (!finished && CachedAdLoader.this.requestBody != null) {
                            AdLogUtil.Log().d("ssp", "return user cache ad  ");
                            notifyLoadBest();
                        }
                        break;
                    default:
                        // The message code is the delay in seconds and obj is the ad posted by
                        // scheduleLoad.
                        if (msg.obj instanceof Iad) {
                            ((Iad) msg.obj).loadAd();
                        }
                        break;
                }
            }
        };
        pendingDelays = new ArrayList<>();
        this.requestBody = requestBody;
        this.slot_id = slot_id;
        getAdCache().registerWatcher(watcher);
    }

    public void setCacheWaitTime(int cw) {
        this.cacheWaitTime = cw;
    }


    public boolean loadFromNetworks(Context context, Context networkContain, @NonNull ResponseBody resp) {
        ads.clear();
        setCacheWaitTime(resp.getCwaittime());
        List<NetWork> networks = resp.getNetwork();
        if (networks == null || networks.size() == 0) {
            AdLogUtil.Log().e("ssp", "soltId:" + slot_id + "no network");
            return false;
        }
        // Ascending priority values, so lower numbers come first and count as higher priority in
        // hasHighestPriority.
        Collections.sort(networks, new Comparator<NetWork>() {
            @Override
            public int compare(NetWork n1, NetWork n2) {
                return n1.getPriority() - n2.getPriority();
            }
        });
        // once a network already has cached ads, delayed networks are skipped
        boolean hasCached = false;

        // init request
        for (NetWork network : networks) {
            // Only delayed networks are skipped, and only after an earlier network showed cached
            // ads; the check comes before the update below, so the network holding the cache is
            // itself still processed.
            if (hasCached && network.getDelay() > 0) {
                AdLogUtil.Log().e("ssp", "network delay  not auto fill , id = " + network.getDelay());
                continue;
            }
            hasCached = hasCached || getAdCache().getAdNum(slot_id, network.getId(), network.getPmid()) > 0;
            // Example with the default maximum of 1: cap 3 gives 1, and one cached ad makes
            // calcNeededCount return 0, so the network is skipped. A cap of 0 still yields 1.
            int needNum = Math.max(1, Math.min(getMaxRequestCount(), network.getCap()));
            needNum = calcNeededCount(resp.getSlotid(), network.getId(), network.getPmid(), needNum);
            if (needNum <= 0) {
                AdLogUtil.Log().e("ssp", "need ad id:" + network.getId() + " pmid:" + network.getPmid() + " number <= 0");
                continue;
            }
            // Network id 9 is created with the second context; all others use the first.
            Context execContext = network.getId() == 9 ? networkContain : context;
            Iad iad = createAd(execContext, network, resp, needNum);
            if (iad == null) {
                AdLogUtil.Log().e("ssp", "soltId:" + slot_id + " create execute:" + network.getId() + " fail");
                continue;
            }
            AdLogUtil.Log().i("ssp", "start request ad  slotId:" + slot_id + " adSource:" + iad.getAdSource() + " pmid:" + network.getPmid() + " request num:" + needNum + " delay:" + network.getDelay());

            iad.setDelay(network.getDelay());
            addAd((T) iad);
        }
        // loadAd only if there is at least on network has ad

        if (ads.isEmpty()) {
            if (cacheHit) {
                stopTimer();
            }
            return cacheHit;
        }


        loadAd();
        return true;
    }

    private void addAd(T ad) {
        ads.add(ad);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Errors are swallowed per request, so one failing stopLoader does not leave the others
        // running.
        for (int i = 0; i < ads.size(); i++) {
            try {
                Iad iad = ads.get(i);
                if (iad != null) {
                    iad.stopLoader();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        ads.clear();
        getAdCache().unRegisterWatcher();
        if (mHandler != null) {
            // Drops both queued delayed loads and the cache wait message, so nothing fires after
            // teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        finished = true;
        clearCache();

        lastAd = null;
        pendingDelays.clear();
    }

    private void recordDelay(int delay) {
        // Several ads with the same delay share one code, and removeMessages clears them all at
        // once.
        if (pendingDelays.contains(delay)) {
            return;
        }
        pendingDelays.add(delay);
    }

    private void cancelPendingMessages() {
        for (int delay : pendingDelays) {
            mHandler.removeMessages(delay);
        }
    }

    private void scheduleLoad(@NonNull T ad, int delay) {
        recordDelay(delay);
        Message msg = mHandler.obtainMessage(delay, ad);
        // Delay is in seconds: delay 3 posts code 3, which fires after 3000 ms, and the Handler
        // then calls loadAd on the ad.
        mHandler.sendMessageDelayed(msg, delay * 1000);
    }

    @Override
    public void loadAd() {
        if (requestBody == null) {
            return;
        }
        for (int i = 0; i < ads.size(); i++) {
            try {
                Iad iad = ads.get(i);
                if (iad != null) {
                    int delay = iad.getDelay();
                    // Each ad gets its own body, so its callbacks reach a CacheLoadListener bound
                    // to that ad rather than the caller's listener.
                    iad.setRequestBody(buildRequestBody(requestBody, (T) iad));
                    if (delay > 0) {
                        scheduleLoad((T) iad, delay);
                    } else {
                        iad.loadAd();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    protected void scheduleCacheTimer() {
        if (mHandler != null) {
            // Any earlier wait message is removed first, so only one cache wait is pending.
            mHandler.removeMessages(1000);
            mHandler.sendEmptyMessageDelayed(1000, cacheWaitTime);
        }
    }

    /**
     * True when no request has a strictly lower priority value, and ties count as highest. With
     * priorities 1 and 2, the ad at 2 returns false and the ad at 1 returns true.
     */
    protected boolean hasHighestPriority(T ad) {
        for (int i = 0; i < ads.size(); i++) {
            try {
                Iad current = ads.get(i);
                if (current != null && current.getPriority() < ad.getPriority()) {
                    return false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    protected final void notifyLoadBest() {
        finished = true;
        bestResult = createResult();
        attachRequestBody(bestResult, requestBody);
        onBestLoaded(bestResult);
        AdLogUtil.Log().e("ssp", "notifyLoadBest");
    }

    /*
    is there any thing can be used
     */
    public boolean canShow() {
        return getAdCache().hasAds(slot_id) || bestResult != null;
    }

    protected abstract void onBestLoaded(C result);

    protected abstract void attachRequestBody(@NonNull C result, TAdRequestBody body);

    protected C createResult() {
        return null;
    }

    protected final void failLoad(TAdErrorCode error) {
        finished = true;
        notifyAllianceError(error);
    }


    protected final void removeFromCache(C result) {
        // A list result is removed through removeCaches; anything else, including null, goes to
        // the single-item call.
        if (result instanceof ArrayList) {
            getAdCache().removeCaches(slot_id, (ArrayList<ICacheAd>) result);
        } else {
            getAdCache().removeCache(slot_id, (ICacheAd) result);
        }
    }

    /*
       添加到缓存
     */
    protected final void addToCache(C result) {
        if (result == null) {
            return;
        }
        if (result instanceof ArrayList) {
            getAdCache().addCaches(slot_id, (ArrayList<ICacheAd>) result);
        } else {
            getAdCache().addCache(slot_id, (ICacheAd) result);
        }
    }

    protected int calcNeededCount(String slotId, int execId, String pmid, int capNum) {
        int cachedCount = getAdCache().getAdNum(slotId, execId, pmid);
        // Can be zero or negative when the cache already holds capNum ads or more;
        // loadFromNetworks skips those networks.
        return capNum - cachedCount;
    }


    protected abstract void releaseCache(C bestResult);

    /*
    釋放 & delete 此次(或bestResult result) 對cache的依賴
     */
    public void clearCache() {
        // The result is released, then removed from the cache, then dropped.
        releaseCache(bestResult);
        removeFromCache(bestResult);
        bestResult = null;
    }

    /**
     * 如果请求定义为每个network id 支持max request cnt 可以重写这里
     */
    protected int getMaxRequestCount() {
        // Combined with each network's cap: the smaller of the two is taken, then raised to at
        // least 1.
        return 1;
    }

    /*
    get cache linked to ssp slot or this loader
     */
    @NonNull
    protected abstract <Y extends ICacheAd> AdCache<Y> getAdCache();

    public C getBestResult() {
        return bestResult;
    }


    protected void notifyAllianceError(TAdErrorCode errorCode) {
        if (requestBody != null && requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceError(errorCode);
        }
    }

    protected boolean hasCachedAds() {
        return getAdCache().hasAds(slot_id);
    }

    public boolean tryLoadFromCache() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("cache mode must load in main thread!");
        }
        cacheHit = hasCachedAds();
        if (cacheHit) {
            AdLogUtil.Log().d("ssp", "return cache ad ");
            notifyLoadBest();
        }
        // Tells whether networks should still be requested. A cache hit with flag 16 gives false,
        // so the cached ads alone serve the request. Without flag 16, or with no hit, it gives
        // true, and a null body gives false.
        if (requestBody != null)
            return !requestBody.hasFlag(16) || !cacheHit;
        return false;
    }

    private void handleLoadResult(@NonNull CacheLoadListener listener) {
        // Every fill stops the base timer and enters the shared cache, even after a best result
        // was reported.
        stopTimer();
        C result = listener.getResult();
        Iad ad = listener.getAd();
        addToCache(result);
        if (!finished && requestBody != null && !cacheHit) {
            //fire immediately
            if (requestBody.hasFlag(8)) {
                notifyLoadBest();
            } else {
                if (hasHighestPriority((T) ad)) {
                    cancelTimeout();
                    notifyLoadBest();
                } else {
                    // A lower-priority fill starts the wait once; if a top-priority fill arrives
                    // first, cancelTimeout removes the wait and that fill is reported instead.
                    if (!timerStarted) {
                        timerStarted = true;
                        scheduleCacheTimer();
                    }
                }
            }
        }
    }

    protected void cancelTimeout() {
        if (mHandler != null) {
            mHandler.removeMessages(1000);
        }
    }

    private void onRequestFailed(TAdErrorCode error) {
        failedCount++;
        int adNum = ads.size();
        // Ends the load only when every request has failed. Example: with 3 requests, the third
        // error makes failedCount 3 and the error is reported, unless a cache hit already served
        // the caller.
        if (failedCount >= adNum && adNum > 0) {
            stopTimer();
            if (!cacheHit) {
                failLoad(error);
            }
        }
    }

    protected TAdRequestBody buildRequestBody(@NonNull TAdRequestBody br, T ad) {
        boolean urlForImage = br.isUrlForImage();
        boolean apkShow = br.isShowInterstitialAdByApk();
        // Only the image-URL and apk-display flags are copied from the caller's body; its listener
        // is replaced by a CacheLoadListener for this ad.
        return new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new CacheLoadListener(null, ad))
                .setReturnUrlsForImageAssets(urlForImage)
                .showInterstitialAdByApk(apkShow)
                .build();
    }

    protected class CacheLoadListener extends ForwardingAllianceListener {
        private T ad;
        private C result;

        /**
         * Built with a null body from buildRequestBody, so inherited callbacks not overridden here
         * reach no listener unless setRequestBody is called.
         */
        public CacheLoadListener(@NonNull TAdRequestBody rq, T ad) {
            super(rq);
            this.ad = ad;
        }

        public C getResult() {
            return result;
        }

        public T getAd() {
            return ad;
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> nativeInfos) {
            // A list fill becomes the result as it is, while the no-argument overload uses the ad
            // itself, so C is either the info list or the ad.
            result = (C) nativeInfos;
            handleLoadResult(this);
            // After any fill, every delayed load still queued is cancelled, so those networks are
            // not requested.
            cancelPendingMessages();
            AdLogUtil.Log().d("ssp", "ad fill adSource:" + ad.getAdSource());
            if (ad != null)
                EventTrack.getInstance().logEventAdPoolFill(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slot_id, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(), AdNetUtil.getNetworkType(), 0, 0));

        }

        @Override
        public void onAllianceLoad() {
            result = (C) ad;
            handleLoadResult(this);
            cancelPendingMessages();
            AdLogUtil.Log().d("ssp", "ad fill adSource:" + ad.getAdSource());
            if (ad != null)
                EventTrack.getInstance().logEventAdPoolFill(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slot_id, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(), AdNetUtil.getNetworkType(), 0, 0));

        }


        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            AdLogUtil.Log().e("ssp", "request ad fail adSource:" + ad.getAdSource());
            onRequestFailed(errorCode);
        }
    }


    /**
     * May return null, in which case loadFromNetworks skips the network.
     */
    protected abstract T createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody body, int maxRequestNumber);
}

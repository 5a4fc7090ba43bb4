/*
 * Runs a tiered ad-loading waterfall for one slot and keeps every filled ad in a shared per-slot
 * AdCache, so later requests can be served from it. loadNetworks first gets live bid prices for
 * network entries with type 2 and id 3 through FacebookBidder. Once every such bid has finished,
 * it calls requestBidding. requestBidding sorts all entries by price, builds one executer per
 * entry that still needs ads, and calls loadAd, which sends them out group by group.
 * CacheTAdAllianceListener reports each fill or failure back through onAdFilled and countFailure,
 * which decide when notifyBestCache hands the result to the subclass. Most state, such as the
 * group counters, the fill counters and bestNotified, is shared between these paths, so they must
 * run on the main looper.
 */
package com.zero.mediation.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.common.base.BaseAd;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.constant.Constants;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.ICacheAd;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.BiddingPriceDaoImp;
import com.zero.mediation.util.DeviceUtil;
import com.zero.mediation.util.PlfmExistsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CacheHandler<T extends Iad, C> extends LoadHandler {
    /**
     * The result handed to the subclass: either a List of TAdNativeInfo or the executer itself,
     * depending on which onAllianceLoad overload fired; removeFromAdCache and setEcpmForCache test
     * for ArrayList to tell the two apart.
     */
    public C cache;
    /**
     * Executers built by requestBidding, in descending price order; fillRequestGroup slices groups
     * out of this list and countFailure compares failures against its size.
     */
    public ArrayList<T> cachedAds = new ArrayList<>();
    public Handler mHandler;
    /**
     * Once true, later fills and the cache timer no longer trigger notifyBestCache; set by
     * notifyBestCache, failLoad and destroy.
     */
    public boolean bestNotified;
    /**
     * Message ids cleared by cancelMessages after every fill; the default branch of mHandler loads
     * an Iad sent as msg.obj.
     */
    public ArrayList<Integer> messageIds;
    /**
     * Set by checkCacheMode when AdCache already held ads for this slot; onAdFilled then only
     * stores new fills and never notifies again.
     */
    public boolean hasCachedAd;
    public String slotId;
    public int failCount;
    public T bestAd;
    /**
     * Makes the cache-wait timer start only once per request, on the first fill that is not the
     * highest-priced.
     */
    public boolean delayScheduled;
    private static final int CACHE_HANDLE_KEY = 1000;
    /**
     * Delay in milliseconds for the CACHE_HANDLE_KEY message, taken from the response's cwaittime.
     */
    public int cacheWaitTime;
    /**
     * Group size used when samePrice is false; requestBidding turns a 0 from the server into 2.
     */
    public int parallelCount = 0;
    /**
     * Number of groups already sent; loadAd increments it after filling a group, so the first
     * group is 1 and listeners compare results against it.
     */
    public int currentGroup = 0;
    public ArrayList<T> groupAds = new ArrayList<>();
    /**
     * Results (fill or error) received for the current group; when it reaches groupAds.size() the
     * next group starts.
     */
    public int loadedCount = 0;
    /**
     * Price shared by the group being built in samePrice mode; 0 means no price picked yet.
     */
    public double groupEcpm;
    public boolean samePrice = true;
    /**
     * Index in cachedAds where the next samePrice group starts.
     */
    public int fillIndex = 0;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int groupIndex = 0;
    /**
     * Set by the first fill; later fills increment fillCount instead.
     */
    public boolean filled = false;
    public Runnable timeoutRunnable;
    public boolean timedOut = false;
    /**
     * With the default 1, the first fill leaves fillCount at 0 and loading goes on, the second
     * makes it 1 and stops it, so loading continues for cacheAdCount + 1 fills.
     */
    public int cacheAdCount = 1;
    public int fillCount = 0;
    /**
     * Registered on the slot's AdCache in the constructor and unregistered in destroy; logs an
     * expiry event carrying this slot id and the ad's own source and placement.
     */
    public AdCache.AdCacheExpiredWatcher watcher
            = new AdCache.AdCacheExpiredWatcher() {
        @Override
        public void onExpired(ICacheAd ad) {
            AdLogUtil.Log().d("ssp", "ad expired");

            EventTrack.getInstance().logEventAdExpired(new TrackInfor(ad.getCid(),
                    DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), slotId, ad.getAdType(),
                    ad.getAdSource(), ad.getPlacementId(), AdNetUtil.getNetworkType(),
                    0, 0));
        }
    };
    public int bannerType = 0;
    /**
     * Per-group load timeout in seconds; startLoadTimeout multiplies it by 1000.
     */
    public int requestTimeout = 20;


    public CacheHandler(String slotId, TAdRequestBody requestBody) {
        messageIds = new ArrayList<>();
        this.requestBody = requestBody;
        this.slotId = slotId;
        /*
         * need slot id to identify cache
         */
        getAdCache().registerWatcher(watcher);
        // The no-argument Handler binds to the looper of the constructing thread, so the handler
        // must be built on a thread that has one, normally the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case CACHE_HANDLE_KEY:
                        // A delayed timer that fires after a fill has already been delivered, or
                        // after the request body is gone, is dropped.
                        if (bestNotified || CacheHandler.this.requestBody == null) {
                            return;
                        }
                        AdLogUtil.Log().d("ssp", "return user cache ad  ");
                        notifyBestCache();
                        break;
                    default:
                        if (msg.obj instanceof Iad) {
                            Iad ina = (Iad) msg.obj;
                            ina.loadAd();
                        }
                        break;
                }
            }
        };
    }

    public void setCacheWaitTime(int delay) {
        cacheWaitTime = delay;
    }

    /**
     * Starts the waterfall from a server response and returns whether ads will be or already are
     * available: true when executers were started or an AdCache hit exists, false when neither
     * exists, after reporting error 1203.
     */
    public boolean requestBidding(Context applicationContext, Context activityContext, @NonNull ResponseBody responseBody) {

        // Clears the group state so a new waterfall starts from group 0 and index 0.
        filled = false;
        groupAds.clear();
        currentGroup = 0;
        fillIndex = 0;

        setCacheWaitTime(responseBody.getCwaittime());

        final ArrayList<NetWork> dataList = responseBody.getNetwork();

        parallelCount = responseBody.getParallel() == 0 ? 2 : responseBody.getParallel();
        samePrice = responseBody.getSame_price() == 1;
        // cachead_num and req_timeout are used as given, with no default, unlike parallel.
        cacheAdCount = responseBody.getCachead_num();
        requestTimeout = responseBody.getReq_timeout();
        if (dataList == null || dataList.size() == 0) {
            AdLogUtil.Log().e("ssp", "soltId:" + slotId + "no network");
            return false;
        }

        // Sorts descending by price in cents, truncated to int; prices 1.5 and 1.2 give 150 - 120
        // = 30, negated to -30, so 1.5 comes first, while prices closer than 0.01 compare as
        // equal.
        Collections.sort(dataList, (o1, o2) -> {
            double result = o1.getPrice() * 100.0 - o2.getPrice() * 100.0;
            int value = (int) result;

            return -value;
        });

        // The top entry after sorting decides the bid outcome: the stored bid notification is told
        // it won only when that entry is the bid network (type 2, id 3), and lost otherwise.
        final NetWork firstNetWork = dataList.get(0);
        cachedAds.clear();
        // Runs on the shared pool, off the caller's thread; it does nothing when no bid was
        // received.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (bidNotification == null) {
                    return;
                }

                if (firstNetWork != null
                        && firstNetWork.getType() == 2 && firstNetWork.getId() == 3) {
                    bidNotification.notifyWin();
                } else {
                    bidNotification.notifyLoss();
                }
            }
        });

        AdLogUtil.Log().d("ssp", dataList.toString());

        JSONArray jsonArray = new JSONArray();
        boolean haveHigherPriorityAd = false;
        // Every entry is recorded in the price log, including those skipped below.
        for (NetWork data : dataList) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("network_name", PlfmExistsUtil.sourceNameForType(data.getId()));
                jsonObject.put("placement_id", data.getPmid());
                jsonObject.put("price", data.getPrice());
                jsonArray.put(jsonObject);
            } catch (Exception ignored) {

            }
            // Entries priced 0 are never requested; once an earlier entry with a price is found to
            // already hold cached ads, every later entry is skipped as well.
            if (!haveHigherPriorityAd && data.getPrice()  != 0) {

                // When Constants.isFbAppExist is false, entries with id 3 are skipped before they
                // can set haveHigherPriorityAd.
                if(!Constants.isFbAppExist){
                    if(data.getId() == 3){
                        AdLogUtil.Log().e("ssp", "not exist fb application");
                        continue;
                    }
                }

                // Checked before this entry is processed, so the entry that holds the cache is
                // still considered; getMissingAdNum then lowers its request count.
                haveHigherPriorityAd = haveHigherPriorityAd || getAdCache().getAdNum(slotId, data.getId(), data.getPmid()) > 0;

                // Target count is the cap clamped to getMaxRequestPerNetwork(), but at least 1;
                // with the default maximum of 1 and a cap of 3 the target is 1, and one ad already
                // cached for this pmid gives 1 - 1 = 0, so the entry is skipped.
                int requstNum = getMissingAdNum(responseBody.getSlotid(), data.getId(), data.getPmid(),
                          Math.max(1,Math.min(getMaxRequestPerNetwork(), data.getCap())));
                if (requstNum <= 0) {
                    AdLogUtil.Log().e("ssp", "need ad id:" + data.getId() + " pmid:" + data.getPmid() + " number <= 0");
                    continue;
                }
                // Entries with id 9 or 2 are built with the activity context; all others get the
                // application context.
                Context context = data.getId() == 9 ||  data.getId() == 2 ? activityContext : applicationContext;
                T iad = createExecuter(context,data, responseBody, requstNum);
                if (null == iad) {
                    AdLogUtil.Log().e("ssp", "soltId:" + slotId + " create execute:" + data.getId() + " fail");
                    continue;
                }
                AdLogUtil.Log().i("ssp", "start add list ad  slotId:" + slotId + " adSource:" + iad.getAdSource()
                        + " pmid:" + data.getPmid() + " request num:" + requstNum + " delay:" + data.getDelay());
                addAd(iad);


            } else {
                AdLogUtil.Log().e("ssp",
                        haveHigherPriorityAd ? " haveHigherPriorityAd not auto fill " : "price is 0 not auto fill id is " + data.getId());
            }
        }

        if (jsonArray.length() > 0) {
            try {
                EventTrack.getInstance().logNetworkPrice(new TrackInfor(responseBody.getCid() + "",
                        DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId, responseBody.getAdt(),
                        AdNetUtil.getNetworkType(), 0, 0), jsonArray.toString());
                AdLogUtil.Log().d("ssp", "network_price:" + jsonArray.toString());
            } catch (Exception ignored) {

            }
        }

        // Nothing to request: with an AdCache hit the timer is stopped and true is returned, since
        // checkCacheMode has already delivered the cached ad.
        if (cachedAds.isEmpty()) {
            if (hasCachedAd) {
                stopTimer();
            } else {
                notifyAllianceError(new TAdErrorCode(1203,"bidding request and cache fail"));
            }
            return hasCachedAd;
        }
        loadAd();
        return true;
    }

    public ArrayList<NetWork> fbNetworks = new ArrayList<>();
    public ArrayList<NetWork> bidDoneNetworks = new ArrayList<>();
    public BidWithNotification bidNotification;

    /**
     * Starts a bid through bidNetwork for each entry with type 2 and id 3, and records them in
     * fbNetworks so that bidNetwork knows when all bids are done. With no such entries this method
     * does nothing.
     */
    public void loadNetworks(Context applicationContext, Context activityContext, @NonNull ResponseBody responseBody) {

        // Both lists are reset together because bidNetwork compares their sizes to detect that the
        // last bid has finished.
        fbNetworks.clear();
        bidDoneNetworks.clear();
        List<NetWork> networks = responseBody.getNetwork();
        if(networks != null && networks.size() > 0){

            for(int i=0; i<networks.size(); i++){
                if(networks.get(i).getType() == 2 && networks.get(i).getId() == 3){
                    fbNetworks.add(networks.get(i));
                    try {
                        bidNetwork(applicationContext, activityContext, networks.get(i), responseBody);
                    }catch (Throwable t){
                        //if bidding request failed, do normal request
                        requestBidding(applicationContext, activityContext, responseBody);
                    }

                }
            }
        }
    }

    /**
     * Stops each executer and releases everything the handler holds; a stopLoader failure on one
     * executer is printed and does not stop the others.
     */
    @Override
    public void destroy() {
        super.destroy();

        for (int i = 0; i < cachedAds.size(); i++) {
            try {
                Iad iad = cachedAds.get(i);
                if (iad != null) {
                    iad.stopLoader();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        cachedAds.clear();
        currentGroup = 0;
        fillIndex = 0;
        getAdCache().unRegisterWatcher();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        mHandler = null;
        // Setting bestNotified makes pending timer and fill callbacks return early. With mHandler
        // null, scheduleCacheTimer and cancelCacheTimer do nothing.
        bestNotified = true;
        releaseCache();
        bestAd = null;
        messageIds.clear();
    }

    /**
     * Sends the next group from cachedAds; when fillRequestGroup finds nothing left, it returns
     * without a timeout, which ends the waterfall.
     */
    public void loadAd() {
        groupAds.clear();
        loadedCount = 0;
        // Counters are per group, so they are reset before every group is built.
        groupEcpm = 0;

        if(requestBody == null){
            return;
        }
        fillRequestGroup();
        if (groupAds != null && groupAds.size() > 0) {

            currentGroup ++;
            for(int i=0 ; i<groupAds.size() ; i++){
                Iad iad = groupAds.get(i);
                iad.setGroupIndex(currentGroup);

                // For bid-network executers, the stored bid payload for the placement is attached;
                // an empty string is used when no price row exists.
                if(iad.getAdSource() == 3 && ((BaseAd)iad).getType() == 2){
                    BiddingPriceBean bean = BiddingPriceDaoImp.getInstance().queryByPlacementId(iad.getPlacementId());
                    String payLoad = bean == null ? "" : bean.getPayLoad();
                    iad.setBidInfo(payLoad);
                }

                // Connectivity is checked once per executer, so with no network each executer in
                // the group reports NETWORK_ERROR separately.
                if(NetUtil.checkNetworkState()){
                    AdLogUtil.Log().d("ssp", "start load ad group :" + currentGroup + " ad source :" + iad.getAdSource() + "network placementID:" + iad.getPlacementId());
                    iad.loadAd();
                }else {
                    notifyAllianceError(TAdErrorCode.NETWORK_ERROR);
                }
            }

            // The timeout starts the next group even if some executers never answer.
            startLoadTimeout();

        }
    }

    /**
     * Restarts the single CACHE_HANDLE_KEY message, so at most one cache-wait timer is pending;
     * when it fires, mHandler delivers the best cache so far.
     */
    public void scheduleCacheTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(CACHE_HANDLE_KEY);
            mHandler.sendEmptyMessageDelayed(CACHE_HANDLE_KEY, cacheWaitTime);
        }
    }

    /**
     * Returns false only if some executer in cachedAds has a strictly higher price; a tie or the
     * ad itself counts as highest, so the top-priced entry delivers at once.
     */
    public boolean isHighestEcpm(T ina) {
        for (int i = 0; i < cachedAds.size(); i++) {
            try {
                Iad tempIna = cachedAds.get(i);
                if (tempIna == null) {
                    continue;
                }
                double ecpm = tempIna.getEcpmPrice();
                double eap = ina.getEcpmPrice();
                if (ecpm > eap) {
                    return false;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return true;
    }


    public final void addAd(T ina) {
        cachedAds.add(ina);
    }

    public final void cancelMessages() {
        for (int mid : messageIds) {
            mHandler.removeMessages(mid);
        }
    }

    /**
     * Builds the result through the subclass: createCache, then fillCache with the request body,
     * then onCacheReady. bestNotified is set first so that a second delivery does nothing.
     */
    public final void notifyBestCache() {
        bestNotified = true;
        cache = createCache();
        fillCache(cache, requestBody);
        onCacheReady(cache);
        AdLogUtil.Log().e("ssp", "notifyLoadBest");
    }

    /**
     * True when the shared AdCache holds ads for this slot or a delivered result is still held.
     */
    public boolean canShow() {
        return getAdCache().hasAds(slotId) || cache != null;
    }

    /**
     * Default gives null; subclasses that use notifyBestCache are expected to return a container
     * for fillCache.
     */
    public C createCache() {
        return null;
    }

    /**
     * Central point for every fill: the fill is stored in AdCache with the executer's price, and
     * then it decides whether to deliver now, wait, or only keep it for later.
     */
    public final void onAdFilled(@NonNull CacheTAdAllianceListener adCallBack) {
        stopTimer();
        C cache = adCallBack.getCache();
        T responseAd = adCallBack.getExecuter();
        try {
            setEcpmForCache(cache, responseAd.getEcpmPrice());
        } catch (Exception e) {
            AdLogUtil.Log().e("ssp", e.getMessage());
        }

        // After a delivery or error, fills are still stored above but not delivered.
        if (bestNotified || requestBody == null) {
            return;
        }

        /*
         * just use cache for this request
         */
        if (hasCachedAd) {
            return;
        }
        /*
         * this flag returns the first filled ad at once
         */
        if (requestBody.hasFlag(8)) {
            notifyBestCache();
            return;
        }

        if (isHighestEcpm(responseAd)) {
            /*
             * just use the cache, no need request or waiting now
             */
            cancelCacheTimer();
            notifyBestCache();
        } else if (!delayScheduled) {
            delayScheduled = true;
            scheduleCacheTimer();
        }
    }

    /**
     * Marks the request done so that late fills are stored but never delivered after the error.
     */
    public final void failLoad(TAdErrorCode errorCode) {
        bestNotified = true;
        notifyAllianceError(errorCode);
    }

    public final void removeFromAdCache(C cache) {
        if (cache instanceof ArrayList) {
            getAdCache().removeCaches(slotId, (ArrayList<ICacheAd>) cache);
        } else {
            getAdCache().removeCache(slotId, (ICacheAd) cache);
        }
    }

    /**
     * Stamps the executer's price on each cached ad and adds it to the slot's AdCache; a null
     * cache is ignored.
     */
    public final void setEcpmForCache(C cache, double price) {
        if (cache == null) {
            return;
        }
        if (cache instanceof ArrayList) {
            ArrayList<ICacheAd> cacheAdArrayList = (ArrayList) cache;

            for (ICacheAd ad : cacheAdArrayList) {
                ad.setEcpmPrice(price);
            }
            getAdCache().addCaches(slotId, cacheAdArrayList);
        } else {
            ICacheAd iCacheAd = (ICacheAd) cache;

            iCacheAd.setEcpmPrice(price);
            getAdCache().addCache(slotId, iCacheAd);
        }
    }

    public abstract void onCacheReady(C cache);

    public abstract void fillCache(@NonNull C cache, TAdRequestBody reqBody);


    public abstract T createExecuter(@NonNull Context context, @NonNull NetWork dataBean, @NonNull ResponseBody responseData, int requestNbr);


    public abstract void cancelCache(C cache);

    /**
     * Cancels the delivered result, then removes it from AdCache, then drops the reference, in
     * that order, because both calls need the field.
     */
    public void releaseCache() {
        cancelCache(cache);
        removeFromAdCache(cache);
        cache = null;
    }

    /**
     * if adnetwork support multiple ad caching,can override and set other maxNum
     *
     * @return max cached ad num per ad network
     */
    public int getMaxRequestPerNetwork() {
        return 1;
    }

    /**
     * Number still needed to reach totalNum for this network and pmid; zero or negative when
     * AdCache already holds enough.
     */
    public int getMissingAdNum(String slotId, int network, String pmid, int totalNum) {
        return totalNum - getAdCache().getAdNum(slotId, network, pmid);
    }

    @NonNull
    public abstract <Y extends ICacheAd> AdCache<Y> getAdCache();

    public C takeCache() {
        return cache;
    }

    public void notifyAllianceError(TAdErrorCode errorCode) {
        if (requestBody != null && requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceError(errorCode);
        }
    }

    public boolean hasCachedAds() {
        return getAdCache().hasAds(slotId);
    }

    /**
     * Must be called on the main thread, else it throws. On an AdCache hit it stores the
     * highest-priced pmid and delivers at once; otherwise it stores an empty string. Returns
     * whether a network request should still be made: false only when the hit is found and the
     * request has flag 16, or when there is no request body.
     */
    public boolean checkCacheMode() {
        if (Looper.getMainLooper() == Looper.myLooper()) {

            hasCachedAd = hasCachedAds();
            if (hasCachedAd) {
                AdLogUtil.Log().d("ssp", "return cache ad ");
                SpUtil.getInstance().putString(slotId, getAdCache().getHightPricePmid(slotId));
                notifyBestCache();
            }else{
                SpUtil.getInstance().putString(slotId, "");
            }
            if (requestBody != null) {
                return !requestBody.hasFlag(16) || !hasCachedAd;
            }
            return false;
        } else {
            throw new RuntimeException("cache mode must load in main thread!");
        }
    }

    public void cancelCacheTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(CACHE_HANDLE_KEY);
        }
    }

    /**
     * Listener bound to one executer; it turns that executer's fill or error into calls on the
     * enclosing handler and decides whether the waterfall moves on.
     */
    protected class CacheTAdAllianceListener extends WrapTAdAllianceListener {
        public C cache;
        public T mExecuter;

        public CacheTAdAllianceListener(@NonNull TAdRequestBody requestBody, T responseAd) {
            super(requestBody);
            mExecuter = responseAd;
        }

        public C getCache() {
            return cache;
        }

        public T getExecuter() {
            return mExecuter;
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
            // The list is cast unchecked to C, so subclasses using this overload must have C be a
            // list type.
            cache = (C) adNativeInfos;
            onAdFilled(this);
            cancelMessages();
            AdLogUtil.Log().d("ssp", "ad fill adSource:" + mExecuter.getAdSource() + "  ad placementId: "
                    + mExecuter.getPlacementId()+ " 第"+ mExecuter.getGroupIndex() + " 层");
            if(!filled){
                filled = true;
            }else{
                fillCount ++;
            }

            // Only results from the group now loading advance the waterfall; late answers from an
            // earlier group, for example after a timeout, are counted but do not start another
            // group.
            if(mExecuter.getGroupIndex() == currentGroup && fillCount < cacheAdCount){
                loadNextGroupIfReady();
            }

            // Keeps a per-slot, per-placement fill count in preferences; failures to read or write
            // it are ignored.
            try{
                int preCache =  SpUtil.getCacheAdNumById(slotId, mExecuter.getPlacementId()) + 1;
                SpUtil.setCacheAdNumById(slotId, mExecuter.getPlacementId(), preCache);
            }catch (Exception ignored){
            }
        }

        @Override
        public void onAllianceLoad() {
            // Here the executer itself is the result, so subclasses using this overload must have
            // C be the executer type.
            cache = (C) mExecuter;
            onAdFilled(this);
            cancelMessages();
            AdLogUtil.Log().d("ssp", "ad fill adSource:" + mExecuter.getAdSource() + "  ad placementId: "
                    + mExecuter.getPlacementId() + " 第"+ mExecuter.getGroupIndex() + " 层");
            if(!filled){
                filled = true;
            }else{
                fillCount ++;
            }

            if(mExecuter.getGroupIndex() == currentGroup && fillCount < cacheAdCount){
                loadNextGroupIfReady();
            }

            try{
                int preCache =  SpUtil.getCacheAdNumById(slotId, mExecuter.getPlacementId()) + 1;
                SpUtil.setCacheAdNumById(slotId, mExecuter.getPlacementId(), preCache);

            }catch (Exception ignored){
            }

        }

        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            AdLogUtil.Log().e("ssp",  "request ad fail adSource:" + mExecuter.getAdSource() + "  ad placementId: "
                    + mExecuter.getPlacementId() +" 第"+ mExecuter.getGroupIndex() + " 层");
            // Failures also advance the group, so a group where every executer fails still lets
            // the next group start.
            countFailure(errorCode);
            if(mExecuter.getGroupIndex() == currentGroup && fillCount < cacheAdCount){
                loadNextGroupIfReady();
            }
        }
    }

    /**
     * Each executer gets its own request body whose listener is bound to that executer; only the
     * image-URL and interstitial-by-apk settings are copied from the caller's body.
     */
    public TAdRequestBody buildRequestBody(@NonNull TAdRequestBody requestBody, T ina) {
        return new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new CacheTAdAllianceListener(null, ina))
                .setReturnUrlsForImageAssets(requestBody.isUrlForImage())
                .showInterstitialAdByApk(requestBody.isShowInterstitialAdByApk())
                .build();
    }

    /**
     * Builds groupAds from cachedAds. In samePrice mode, a group is the run of consecutive entries
     * with the group's first price: prices [5, 5, 3] give {5, 5}, then {3}, then nothing.
     * Otherwise it takes fixed blocks of parallelCount by currentGroup: with 2 and five entries,
     * indices 0-1, 2-3, 4, then nothing.
     */
    public final void fillRequestGroup() {
        if (samePrice) {
            for (int i = 0; i < cachedAds.size() + 1; i++) {
                // Passing the end of the list moves fillIndex to the end, so the next call builds
                // an empty group.
                if (fillIndex + i >= cachedAds.size()) {
                    fillIndex = fillIndex + i;
                    break;
                }
                T ina = cachedAds.get(fillIndex + i);
                if (groupEcpm == 0) {
                    groupEcpm = ina.getEcpmPrice();
                    // With a single entry, fillIndex jumps past it, so the next call finds
                    // nothing.
                    if(cachedAds.size() == 1){
                        fillIndex = 1;
                    }
                } else if (groupEcpm == ina.getEcpmPrice()) {

                } else {
                    // The first differing price ends the group, and fillIndex points at it for the
                    // next call.
                    fillIndex = fillIndex + i;
                    break;
                }
                if (ina != null) {
                    ina.setRequestBody(buildRequestBody(requestBody, ina));
                    groupAds.add(ina);
                }
            }
        } else {
            for (int j = 0; j < cachedAds.size() && j < parallelCount; j++) {
                // currentGroup is still the previous count here, because loadAd increments it only
                // after this call.
                if (currentGroup * parallelCount + j < cachedAds.size()) {
                    T requestAd = cachedAds.get(currentGroup * parallelCount + j) ;
                    if (null != requestAd ) {
                        requestAd.setRequestBody(buildRequestBody(requestBody, requestAd));
                        groupAds.add(requestAd);
                    }
                }
            }
        }
    }

    /**
     * Counts one result for the current group; when all of its executers have answered, it cancels
     * the pending timeout and sends the next group. An empty group goes straight to loadAd.
     */
    public final void loadNextGroupIfReady() {
        loadedCount++;
        if (groupAds == null || groupAds.size() <= 0) {
            loadAd();
        } else {
            if (groupAds.size() == loadedCount) {
                if (timeoutRunnable != null) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
                loadAd();
                AdLogUtil.Log().d("ssp", "onAllianceLoad loadNextGroup ad");
            }
        }
    }

    /**
     * Once failures reach the number of executers built, the request is ended with this error,
     * unless a cached ad was already served; with no executers it does nothing.
     */
    public final void countFailure(TAdErrorCode errorCode) {
        failCount++;

        int size = cachedAds.size();
        if (failCount >= size && size > 0) {
            stopTimer();
            if (!hasCachedAd) {
                failLoad(errorCode);
            }
        }

    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * The runnable is created once and posted again for each group; on firing, it sends the next
     * group while the fill target is unmet and sets timedOut. A requestTimeout of 20 gives 20000
     * ms.
     */
    public final void startLoadTimeout(){
        if(mainHandler != null){
            if(timeoutRunnable == null){
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(!filled || (filled && (fillCount < cacheAdCount))){
                            AdLogUtil.Log().d("ssp", "load ad timeout");
                            loadAd();
                            timedOut = true;
                        }
                    }
                };
            }
            mainHandler.postDelayed(timeoutRunnable, requestTimeout*1000);
        }
    }

    /**
     * Gets one live bid for a single entry and writes the price back into the entry, so that
     * requestBidding's sort and win/loss check use it. When every entry in fbNetworks has
     * answered, successfully or not, requestBidding is posted to the main thread.
     */
    public final void bidNetwork(final Context applicationContext, final Context activityContext, final NetWork dataBean, @NonNull final ResponseBody responseBody){
        AdSettings.setTestMode(TAdManager.isTestDevice());
        FacebookAdBidFormat facebookAdBidFormat = null;

        // Format follows the response's ad type, and bannerType picks the banner size; an ad type
        // with no bid format gets price 0, so requestBidding skips the entry and runs at once.
        switch (responseBody.getAdt()) {
            case 1: {
                if (bannerType == 0) {
                    facebookAdBidFormat = FacebookAdBidFormat.BANNER_320_50;
                } else if (bannerType == 2) {
                    facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_250;
                } else if (bannerType == 3 || bannerType == 1) {
                    facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_90;
                }
            }
            break;
            case 2:
                facebookAdBidFormat = FacebookAdBidFormat.INTERSTITIAL;
                break;
            case 3:
                facebookAdBidFormat = FacebookAdBidFormat.NATIVE;
                break;
            case 4:
                facebookAdBidFormat = FacebookAdBidFormat.NATIVE_BANNER;
                break;
            case 6:
                facebookAdBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
                break;
            default:
                dataBean.setPrice(0);
                requestBidding(applicationContext, activityContext, responseBody);
                return;
        }
        AdLogUtil.Log().d("ssp", "fbtoken is : " + Constants.fbBidToken);
        BidderWithNotifier bidderWithNotifier = new FacebookBidder.Builder(
                dataBean.getAppid(),
                dataBean.getPmid(),
                facebookAdBidFormat,
                Constants.fbBidToken
        ).setTestMode(TAdManager.isTestDevice()).buildWithNotifier();
        long startRequestTime = System.currentTimeMillis();
        bidderWithNotifier.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification bidWithNotification) {
                // Timing is measured from just before the bid call, so it includes the network
                // round trip.
                long costTime = System.currentTimeMillis() - startRequestTime;
                EventTrack.getInstance().logBiddingReqResult((int) costTime, "success", "facebook");
                if (bidWithNotification == null || dataBean == null) {
                    return;
                }
                double price = bidWithNotification.getPrice();
                AdLogUtil.Log().d("ssp", "bidding request success and price is :" + price);
                // Price, payload and time are saved per placement; loadAd attaches the payload,
                // and the failure path reuses the price.
                BiddingPrice biddingPrice = new BiddingPrice();
                biddingPrice.setPlacementId(dataBean.getPmid());
                biddingPrice.setPrice(price);
                biddingPrice.setStartTime(System.currentTimeMillis());
                biddingPrice.setPayLoad(bidWithNotification.getPayload());
                try {
                    BiddingPriceDaoImp.getInstance().insert(biddingPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dataBean.setPrice(price);
                // Stored before requestBidding can be posted, which reads it.
                bidNotification = bidWithNotification;
                bidDoneNetworks.add(dataBean);
                if (bidDoneNetworks.size() == fbNetworks.size() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestBidding(applicationContext, activityContext, responseBody);
                        }
                    });
                }

            }

            @Override
            public void handleBidResponseFailure(String s) {
                long costTime = System.currentTimeMillis() - startRequestTime;
                AdLogUtil.Log().e("ssp", "bidding request fail :" + s + costTime);
                EventTrack.getInstance().logBiddingReqResult(0, "fail", "facebook");
                if(dataBean == null){
                    return;
                }
                try{
                    BiddingPriceBean bean = BiddingPriceDaoImp.getInstance().queryByPlacementId(dataBean.getPmid());
                    if(bean != null){
                        AdLogUtil.Log().e("ssp", "last bidding price:" + bean.getPrice());
                        long beforeTime = bean.getStartTime();
                        // Stored prices are reused for under 30 whole minutes: a bid 29.9 minutes
                        // old divides to 29 and is kept, one 30 minutes old gives 30 and falls
                        // back to 0.
                        boolean canUseCountPrice = ((((System.currentTimeMillis() - beforeTime)) / (60 * 1000)) < 30);
                        if(bean.getPrice() != 0 && canUseCountPrice){
                            dataBean.setPrice(bean.getPrice());
                        }else{
                            dataBean.setPrice(0);
                        }
                    }else{
                        AdLogUtil.Log().e("ssp", "last bidding price:0.0");
                        dataBean.setPrice(0);
                    }
                    // Failed bids count toward completion too, so one failing bid does not block
                    // the requestBidding call.
                    bidDoneNetworks.add(dataBean);
                    if (bidDoneNetworks.size() == fbNetworks.size() && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestBidding(applicationContext, activityContext, responseBody);
                            }
                        });
                    }
                }catch (Exception ignored){
                }
            }
        });
    }
}

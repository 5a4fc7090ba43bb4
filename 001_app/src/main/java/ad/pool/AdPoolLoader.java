/*
 * Loads ads for one slot through a price-sorted waterfall, optionally after a Facebook bidding
 * round that sets the bid network's price first. requestBidding asks each bidding network for a
 * price, and once every one has answered, requestAds is posted on the main thread; it sorts
 * networks, builds one ad per usable network into adPool, and loadAd starts them in batches of
 * parallelCount. Each ad reports through a LoadListener, which adds fills to the shared AdCache
 * and either delivers the best cache at once or arms a waitTime timeout (message 1000) that
 * delivers it later. Subclasses supply ad creation, cache access and delivery; destroy stops
 * everything and marks the loader done.
 */
package ad.pool;

import ad.bidding.BiddingPriceProxy;
import app.ad.util.DeviceUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.AppUtil;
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
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AdPoolLoader<T extends Iad, C> extends BaseAdHandler {

    /**
     * Handler bound to the looper of the thread that built the loader; it carries the delivery
     * timeout (what == 1000) and deferred per-ad loads whose obj is an Iad.
     */
    public Handler mHandler;
    /**
     * Main-thread handler on which the waterfall request is posted after all bids answer; destroy
     * clears its pending posts.
     */
    public Handler mainHandler;

    // storing all ad slots
    public ArrayList<T> adPool = new ArrayList<>();

    // storing the loading ad slot
    public ArrayList<T> loadingAds = new ArrayList<>();

    /**
     * Cache taken by the last notifyLoadBest; it is released and removed from AdCache in
     * releaseCurrentCache.
     */
    public C currentCache;

    /**
     * Set once a result or final error is delivered; a timeout firing after that point is ignored.
     */
    public boolean isDone;
    /**
     * Networks sent for bidding in the current round, and those whose bid has answered; the
     * waterfall starts when the two lists reach the same size.
     */
    public ArrayList<NetWork> biddingNetworks = new ArrayList<>();
    public ArrayList<NetWork> completedBidNetworks = new ArrayList<>();
    /**
     * Message ids removed from mHandler whenever an ad fills.
     */
    public ArrayList<Integer> pendingMessageIds;

    /**
     * Notification from the last successful bid; requestAds tells it win or loss depending on
     * which network sorts first.
     */
    public BidWithNotification bidNotification;

    public String slotId;
    /**
     * Number of ads loaded per batch; requestAds uses 2 when the response sends 0.
     */
    public int parallelCount = 0;
    /**
     * Which batch loadAd starts next; batch b covers pool indices b*parallelCount up to
     * b*parallelCount+parallelCount-1.
     */
    public int batchIndex = 0;

    /**
     * Delay in milliseconds before the timeout delivers the best cached result.
     */
    public int waitTime;
    /**
     * Callbacks received in the current batch; when it equals the batch size, the next batch
     * starts.
     */
    public int loadedAdCount = 0;
    /**
     * Failed loads counted across the pool; reaching the pool size ends the request with an error
     * unless a cache hit was already delivered.
     */
    public int errorCount;
    /**
     * Ensures the timeout is armed at most once while a lower-priced fill waits for better ones.
     */
    public boolean delayScheduled;
    /**
     * True when tryLoadCache found cached ads and already delivered them, so later fills and
     * failures skip delivery.
     */
    public boolean cacheHit;
    /**
     * Selects the Facebook banner format: 0 maps to 320x50, 1 and 3 to height 90, 2 to height 250.
     */
    public int bannerSize = 0;

    public T currentAd;

    /**
     * Logs an expired-ad event with the slot and the ad's source and placement whenever AdCache
     * reports an expiry.
     */
    public AdCache.AdCacheExpiredWatcher watcher = new AdCache.AdCacheExpiredWatcher() {

        @Override
        public void onExpired(ICacheAd ad) {
            AdLogUtil.Log().d("ssp", "ad expired");
            TrackInfor trackInfor = new TrackInfor(
                    ad.getCid(),
                    DeviceUtil.getSdkVersion(),
                    AppUtil.getVersionCode(),
                    TAdManager.getAppToken(),
                    TAdManager.getAppId(),
                    slotId,
                    ad.getAdType(),
                    ad.getAdSource(),
                    ad.getPlacementId(),
                    AdNetUtil.getNetworkType(), 0, 0);
            EventTrack.getInstance().logEventAdExpired(trackInfor);
        }
    };

    /**
     * Builds both handlers, stores the slot and request body, and registers the expiry watcher on
     * the cache from getAdCache, which subclasses must be able to return during construction.
     */
    public AdPoolLoader(String slot, TAdRequestBody adRequestBody) {
        // No-arg Handler uses the calling thread's looper, so the loader must be built on a thread
        // that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // wait time is over: deliver the best cached result
                if (msg.what == 1000) {
                    // Guards against delivering twice, and against delivery after destroy nulls
                    // the request body path.
                    if (isDone) return;
                    if (requestBody == null) {
                        return;
                    }

                    AdLogUtil.Log().d("ssp", "return user cache ad  ");
                    notifyLoadBest();
                    return;
                }
                // Any other message is a deferred load whose payload is the ad to start.
                Object obj = msg.obj;
                if (obj instanceof Iad) {
                    Iad ad = (Iad) obj;
                    ad.loadAd();
                }
            }
        };

        mainHandler = new Handler(Looper.getMainLooper());
        pendingMessageIds = new ArrayList<>();

        this.requestBody = adRequestBody;
        this.slotId = slot;


        // The watcher stays registered until destroy unregisters it.
        getAdCache().registerWatcher(watcher);
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Resets the pool, builds one ad per usable network in price order, and starts the first
     * batch; returns false when the response has no networks, and when nothing was built it
     * returns whether a cache hit was already delivered.
     */
    public boolean requestAds(Context commonContext, Context facebookContext, @NonNull ResponseBody responseBody) {
        adPool.clear();
        loadingAds.clear();
        batchIndex = 0;

        setWaitTime(responseBody.getCwaittime());
        ArrayList<NetWork> network = responseBody.getNetwork();
        // A parallel value of 0 means the default of 2 ads per batch.
        parallelCount = responseBody.getParallel() == 0 ? 2 : responseBody.getParallel();
        if (network == null || network.size() == 0) {
            AdLogUtil.Log().e("ssp", "soltId:" + slotId + "no network");
            return false;
        }

        // highest price first
        Collections.sort(network, new Comparator<NetWork>() {
            @Override
            public int compare(NetWork o1, NetWork o2) {
                double c = o1.getPrice() * 100 - o2.getPrice() * 100;
                return -(int) c;
            }
        });

        // Only the first network after sorting decides whether the stored bid notification hears a
        // win or a loss; the notification is called on the pool manager's task pool, off the
        // calling thread.
        NetWork topNetWork = network.get(0);
        if (topNetWork != null && topNetWork.getType() == 2 && topNetWork.getId() == 3) {
            if (bidNotification != null) {
                TranssionPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        bidNotification.notifyWin();
                    }
                });
            }
        } else {
            if (bidNotification != null) {
                TranssionPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        bidNotification.notifyLoss();
                    }
                });
            }
        }


        AdLogUtil.Log().d("ssp", network.toString());
        boolean haveHigherPriorityAd = false;

        // Each network is skipped when its price is 0 or when an earlier network already has
        // cached ads for this slot.
        for (NetWork netWork : network) {
            if (haveHigherPriorityAd || netWork.getPrice() == 0) {
                AdLogUtil.Log().e("ssp", "network price is 0 or haveHigherPriorityAd not auto fill , id = " + netWork.getDelay());
                continue;
            }

            // Networks with id 3 are skipped when Constants.isFbAppExist is false.
            if (!Constants.isFbAppExist && netWork.getId() == 3) {
                AdLogUtil.Log().e("ssp", "not exist fb application");
                continue;
            }

            // The flag is set after the check above, so the first network with cached ads is still
            // considered and only the networks after it are dropped.
            haveHigherPriorityAd = haveHigherPriorityAd
                    || getAdCache().getAdNum(this.slotId, netWork.getId(), netWork.getPmid()) > 0;

            final int maxPerNetwork = getMaxPerNetwork();
            // The cap is clamped to at least 1 and at most getMaxPerNetwork; with the default of 1
            // and a cap of 4, realCap is min(1, 4) = 1.
            final int realCap = Math.max(1, Math.min(maxPerNetwork, netWork.getCap()));
            // With realCap 1 and one ad already cached for this network and placement, needCount
            // is 1 - 1 = 0, so the network is skipped.
            int needCount = getNeedCount(responseBody.getSlotid(), netWork.getId(), netWork.getPmid(), realCap);
            if (needCount <= 0) {
                AdLogUtil.Log().e("ssp", "need ad id:" + netWork.getId() + " pmid:" + netWork.getPmid() + " number <= 0");
                continue;
            }

            Context context = commonContext;
            // Networks with id 9 are created with the second context instead of the common one.
            if (netWork.getId() == 9) {
                context = facebookContext;
            }

            T ad = createAd(context, netWork, responseBody, needCount);
            if (ad == null) {
                AdLogUtil.Log().e("ssp", "soltId:" + slotId + " create execute:" + netWork.getId() + " fail");
                continue;
            }
            AdLogUtil.Log().i("ssp", "start add list ad  slotId:" + slotId + " adSource:" + ad.getAdSource() + " pmid:" + netWork.getPmid() + " request num:" + needCount + " delay:" + netWork.getDelay());
            addAd(ad);
        }

        // An empty pool is a success only when cached ads were already delivered; otherwise the
        // slot listener gets error 1203.
        if (adPool.isEmpty()) {

            if (cacheHit) {
                stopTimer();
            } else {
                notifyAllianceError(new TAdErrorCode(1203, "bidding request and cache fail"));
            }

            return cacheHit;
        }

        loadAd();

        return true;

    }

    /**
     * Starts one Facebook bid per network of type 2 with id 3, recording each in biddingNetworks
     * before its request so the completion count compares against the full set; with no such
     * network nothing is requested here.
     */
    public void requestBidding(Context commonContext, Context facebookContext, @NonNull ResponseBody responseBody) {

        biddingNetworks.clear();
        completedBidNetworks.clear();

        List<NetWork> network = responseBody.getNetwork();
        if (network != null
                && network.size() > 0) {
            for (int i = 0; i < network.size(); i++) {
                if (network.get(i).getType() == 2 && network.get(i).getId() == 3) {
                    biddingNetworks.add(network.get(i));
                    try {
                        // One failing bid request counts as a failed bid and must not stop the others.
                        requestFacebookBid(commonContext, facebookContext, network.get(i), responseBody);
                    } catch (Exception e) {
                        // A synchronous failure goes through the same failure path as an
                        // asynchronous one, so it still counts toward completion and can trigger
                        // the waterfall.
                        new FacebookBidCallback(this, System.currentTimeMillis(), network.get(i), commonContext,
                                facebookContext, responseBody).handleBidResponseFailure(String.valueOf(e));
                    }
                }
            }
        }
    }

    /**
     * Maps the response's ad type to a Facebook bid format, builds a bidder with the configured
     * token and asks for a bid; the callback records timing, price and completion.
     */
    public final void requestFacebookBid(final Context commonContext, final Context facebookContext,
                                         final NetWork netWork, @NonNull final ResponseBody responseBody) {

        BidderWithNotifier bidderWithNotifier;

        FacebookAdBidFormat adBidFormat = null;
        switch (responseBody.getAdt()) {
            case 1:
                if (bannerSize == 0) {
                    adBidFormat = FacebookAdBidFormat.BANNER_320_50;
                } else if (bannerSize == 1 || bannerSize == 3) {
                    adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_90;
                } else if (bannerSize == 2) {
                    adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_250;
                }
                break;
            case 2:
                adBidFormat = FacebookAdBidFormat.INTERSTITIAL;
                break;
            case 3:
                adBidFormat = FacebookAdBidFormat.NATIVE;
                break;
            case 4:
                adBidFormat = FacebookAdBidFormat.NATIVE_BANNER;
                break;
            case 6:
                adBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
                break;
            // Unknown ad types skip bidding: the network is priced 0 so requestAds passes over it,
            // and the waterfall runs at once.
            default:
                netWork.setPrice(0.0);

                requestAds(commonContext, facebookContext, responseBody);

                return;

        }

        bidderWithNotifier = new FacebookBidder.Builder(
                netWork.getAppid(), netWork.getPmid(), adBidFormat, Constants.fbBidToken)
                .buildWithNotifier();

        // Start time lets the callback report how long the bid took.
        long startTime = System.currentTimeMillis();

        bidderWithNotifier.retrieveBidWithNotificationCompleted(
                new FacebookBidCallback(this, startTime, netWork, commonContext, facebookContext, responseBody));
    }

    /**
     * Stops every pooled loader, clears the pool and watcher, drops all pending messages on both
     * handlers and releases the delivered cache.
     */
    @Override
    public void destroy() {
        super.destroy();
        for (int i = 0; i < adPool.size(); i++) {
            try {
                T t = adPool.get(i);
                if (t != null) {
                    t.stopLoader();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        adPool.clear();
        batchIndex = 0;
        getAdCache().unRegisterWatcher();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // With mHandler null, scheduleTimeout and cancelTimeout become no-ops after destroy.
        mHandler = null;

        // Marking done blocks any timeout already queued from delivering.
        isDone = true;
        releaseCurrentCache();
        currentAd = null;
        pendingMessageIds.clear();
    }

    /**
     * Starts the next batch: up to parallelCount ads beginning at batchIndex*parallelCount, each
     * given its own listener-bearing request body, then advances batchIndex.
     */
    public void loadAd() {
        loadingAds.clear();
        loadedAdCount = 0;

        if (requestBody == null) {
            return;
        }

        for (int i = 0; i < adPool.size(); i++) {
            try {
                // With parallelCount 2 and five pooled ads, batches start at indices 0, 2 and 4;
                // an index past the pool end throws inside the try and is skipped, so the last
                // batch may be shorter.
                if (i >= parallelCount) {
                    break;
                }
                T ad = adPool.get(batchIndex * parallelCount + i);
                if (ad != null) {
                    ad.setRequestBody(buildRequestBody(requestBody, ad));
                    loadingAds.add(ad);
                    AdLogUtil.Log().d("ssp", "start load ad index :" + (batchIndex * parallelCount + i) + " ad source :" + ad.getAdSource() + "network placementID:" + ad.getPlacementId());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // An empty batch means the pool is exhausted; batchIndex stays unchanged.
        if (loadingAds == null || loadingAds.size() <= 0) {
            return;
        }

        for (int i = 0; i < loadingAds.size(); i++) {
            Iad iad = loadingAds.get(i);
            // Ads from source 3 of type 2 get the payload saved by the last successful bid for
            // their placement, or an empty string when none is stored.
            if (iad.getAdSource() == 3 && ((BaseAd) iad).getType() == 2) {
                BiddingPriceBean biddingPriceBean = BiddingPriceProxy.getInstance().queryByPlacementId(iad.getPlacementId());
                iad.setBidInfo(biddingPriceBean == null ? "" : biddingPriceBean.getPayLoad());
            }
            iad.loadAd();
        }
        batchIndex++;
    }

    /**
     * Removing first keeps at most one delivery timeout pending; each call restarts the waitTime
     * countdown.
     */
    public void scheduleTimeout() {
        if (mHandler != null) {
            mHandler.removeMessages(1000);
            mHandler.sendEmptyMessageDelayed(1000, waitTime);
        }
    }

    /**
     * True when no pooled ad has a strictly higher eCPM, so ties count as highest; with pool
     * prices 2.0, 1.5 and a fill at 2.0, it returns true.
     */
    public boolean isHighestEcpm(T curAd) {
        for (int i = 0; i < adPool.size(); i++) {
            try {
                T ad = adPool.get(i);
                if (ad != null && ad.getEcpmPrice() > curAd.getEcpmPrice()) {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reruns the waterfall with the contexts and response stored in the callback that completed
     * the bid round.
     */
    private static class BidSuccessRunnable implements Runnable {
        private FacebookBidCallback callback;

        public BidSuccessRunnable(FacebookBidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.loader.requestAds(callback.commonContext, callback.facebookContext, callback.body);
        }
    }

    /**
     * Same rerun as the success path; a failed bid has already had its network price set from the
     * stored price or to 0.
     */
    private static class BidFailureRunnable implements Runnable {
        private FacebookBidCallback callback;

        public BidFailureRunnable(FacebookBidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.loader.requestAds(callback.commonContext, callback.facebookContext, callback.body);
        }
    }

    /**
     * Receives one network's bid answer; each instance holds the loader and the inputs needed to
     * start requestAds once every bid in the round has answered.
     */
    private static class FacebookBidCallback implements BidResponseCallback {
        private final AdPoolLoader loader;
        private final long startTime;
        private final NetWork netWork;
        private final Context commonContext;
        private final Context facebookContext;
        private final ResponseBody body;

        public FacebookBidCallback(AdPoolLoader loader, long startTime, NetWork netWork,
                                   Context commonContext, Context facebookContext,
                                   ResponseBody responseBody) {
            this.loader = loader;
            this.startTime = startTime;
            this.netWork = netWork;
            this.commonContext = commonContext;
            this.facebookContext = facebookContext;
            this.body = responseBody;
        }

        @Override
        public void handleBidResponse(BidWithNotification notification) {
            long costTime = System.currentTimeMillis() - startTime;
            EventTrack.getInstance().logBiddingReqResult((int) costTime, "success", "facebook");

            double price = notification.getPrice();
            AdLogUtil.Log().d("ssp", "bidding request success and price is :" + price);
            BiddingPrice bean = new BiddingPrice();
            bean.setPlacementId(netWork.getPmid());
            bean.setPrice(price);
            bean.setStartTime(System.currentTimeMillis());
            bean.setPayLoad(notification.getPayload());

            BiddingPriceProxy.getInstance().insert(bean);

            netWork.setPrice(price);

            // The last successful answer's notification is the one that later hears win or loss.
            // It is stored before the waterfall request can be posted.
            loader.setBidNotification(notification);

            loader.getCompletedBidNetworks().add(netWork);

            // all bids answered: start the waterfall request
            if (loader.getCompletedBidNetworks().size() == loader.getBiddingNetworks().size()) {
                if (loader.getMainHandler() != null) {
                    loader.getMainHandler().post(new BidSuccessRunnable(this));
                }
            }
        }

        /**
         * Falls back to the stored price for this placement when it is nonzero and under 30
         * minutes old; otherwise the network is priced 0 and dropped by requestAds.
         */
        @Override
        public void handleBidResponseFailure(String reason) {
            long costTime = System.currentTimeMillis() - startTime;
            AdLogUtil.Log().e("ssp", "bidding request fail :" + reason + costTime);
            EventTrack.getInstance().logBiddingReqResult(0, "fail", "facebook");

            BiddingPriceBean beforeBidBean = BiddingPriceProxy.getInstance().queryByPlacementId(netWork.getPmid());
            if (beforeBidBean != null) {
                AdLogUtil.Log().e("ssp", "last bidding price:" + beforeBidBean.getPrice());

                long startTime = beforeBidBean.getStartTime();
                long endTime = System.currentTimeMillis();

                // reuse the last price only if it is younger than 30 minutes
                long minutes = (endTime - startTime) / (60 * 1000);
                boolean lessIn30min = minutes < 30;
                if (beforeBidBean.getPrice() == 0 || !lessIn30min) {
                    netWork.setPrice(0.0);
                } else {
                    netWork.setPrice(beforeBidBean.getPrice());
                }
            } else {
                AdLogUtil.Log().e("ssp", "last bidding price:0.0");
                netWork.setPrice(0.0);
            }

            loader.getCompletedBidNetworks().add(netWork);

            if (loader.getCompletedBidNetworks().size() == loader.getBiddingNetworks().size()) {
                if (loader.getMainHandler() != null) {
                    loader.getMainHandler().post(new BidFailureRunnable(this));
                }
            }
        }
    }

    private Handler getMainHandler() {
        return mainHandler;
    }

    private ArrayList getCompletedBidNetworks() {
        return completedBidNetworks;
    }

    private ArrayList getBiddingNetworks() {
        return biddingNetworks;
    }

    private BidWithNotification setBidNotification(BidWithNotification notification) {
        this.bidNotification = notification;
        return notification;
    }

    public final void addAd(T ad) {
        adPool.add(ad);
    }

    /**
     * Per-ad callback: a fill goes into the cache and may trigger delivery, a failure counts
     * toward the error total, and either one counts toward finishing the batch.
     */
    protected class LoadListener extends AllianceListenerProxy {
        public C cache;
        public T loadingAd;

        public LoadListener(@NonNull TAdRequestBody adRequestBody, T loadingAd) {
            super(adRequestBody);
            this.loadingAd = loadingAd;
        }

        public C getCache() {
            return cache;
        }

        public T getAd() {
            return loadingAd;
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> ads) {
            // The list form stores the returned native infos as the cache; the no-argument form
            // below stores the ad itself.
            cache = (C) ads;

            // The fill is handled before the batch counter advances, so delivery decisions see
            // this ad before the next batch starts.
            handleFill(LoadListener.this);
            removePendingMessages();

            AdLogUtil.Log().d("ssp", "ad fill adSource:" + loadingAd.getAdSource());

            if (loadingAd != null) {
                TrackInfor trackInfor = new TrackInfor(
                        loadingAd.getCid(),
                        DeviceUtil.getSdkVersion(),
                        AppUtil.getVersionCode(),
                        TAdManager.getAppToken(),
                        TAdManager.getAppId(),
                        slotId,
                        loadingAd.getAdType(),
                        loadingAd.getAdSource(),
                        loadingAd.getPlacementId(),
                        AdNetUtil.getNetworkType(), 0, 0);
                EventTrack.getInstance().logEventAdPoolFill(trackInfor);
            }

            onLoadStepDone();
        }

        @Override
        public void onAllianceLoad() {
            cache = (C) loadingAd;

            handleFill(LoadListener.this);
            removePendingMessages();

            AdLogUtil.Log().d("ssp", "ad fill adSource:" + loadingAd.getAdSource());

            if (loadingAd != null) {
                TrackInfor trackInfor = new TrackInfor(
                        loadingAd.getCid(),
                        DeviceUtil.getSdkVersion(),
                        AppUtil.getVersionCode(),
                        TAdManager.getAppToken(),
                        TAdManager.getAppId(),
                        slotId,
                        loadingAd.getAdType(),
                        loadingAd.getAdSource(),
                        loadingAd.getPlacementId(),
                        AdNetUtil.getNetworkType(), 0, 0);
                EventTrack.getInstance().logEventAdPoolFill(trackInfor);
            }

            onLoadStepDone();
        }

        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            AdLogUtil.Log().e("ssp", "request ad fail adSource:" + loadingAd.getAdSource());
            // The failure is counted before the batch step so that the final error can be raised
            // before another batch begins.
            onLoadFailed(errorCode);
            onLoadStepDone();
        }
    }

    /**
     * Each ad gets a fresh body whose only listener is its own LoadListener, copying just the
     * image-URL and interstitial-by-apk settings from the slot's body.
     */
    public TAdRequestBody buildRequestBody(@NonNull TAdRequestBody parentBody, T ad) {
        return new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new LoadListener(null, ad))
                .setReturnUrlsForImageAssets(parentBody.isUrlForImage())
                .showInterstitialAdByApk(parentBody.isShowInterstitialAdByApk())
                .build();
    }

    public final void removePendingMessages() {
        for (Integer messageId : pendingMessageIds) {
            mHandler.removeMessages(messageId);
        }
    }

    /**
     * Adds the fill to the shared cache priced at the ad's eCPM, then picks a delivery path unless
     * a result or cache hit was already delivered.
     */
    public final void handleFill(@NonNull LoadListener listener) {
        stopTimer();

        C cache = listener.getCache();
        T ad = listener.getAd();

        try {
            addCache(cache, ad.getEcpmPrice());
        } catch (Exception e) {
            AdLogUtil.Log().e("ssp", e.getMessage());
        }

        if (!isDone && requestBody != null && !cacheHit) {
            // Flag 8 on the request body delivers on the first fill regardless of price.
            if (requestBody.hasFlag(8)) {
                notifyLoadBest();
            } else if (isHighestEcpm(ad)) {
                cancelTimeout();
                notifyLoadBest();
            } else if (!delayScheduled) {
                delayScheduled = true;
                scheduleTimeout();
            }
        }
    }

    public final void onLoadFailed(TAdErrorCode errorCode) {
        errorCount++;

        // With three pooled ads, the third failure ends the request; an empty pool never reaches
        // this path.
        if (errorCount >= adPool.size() && adPool.size() > 0) {
            stopTimer();
            if (cacheHit) {
                return;
            }
            finishWithError(errorCode);
        }
    }

    /**
     * Counts a finished ad and starts the next batch once every ad in the current batch has
     * reported.
     */
    public final void onLoadStepDone() {
        loadedAdCount++;
        if (loadingAds == null || loadingAds.size() <= 0) {
            loadAd();
        } else if (loadingAds.size() == loadedAdCount) {
            loadAd();
        }
    }

    /**
     * Marks the loader done, takes the best cache from fetchCache, lets the subclass prepare it
     * for the request body and hands it over.
     */
    public final void notifyLoadBest() {
        isDone = true;
        currentCache = fetchCache();
        prepareCache(currentCache, requestBody);
        onCacheReady(currentCache);
        AdLogUtil.Log().e("ssp", "notifyLoadBest");
    }

    public boolean canShow() {
        return getAdCache().hasAds(slotId) || currentCache != null;
    }

    /**
     * Returns null here; subclasses override it to pick the cache to deliver.
     */
    public C fetchCache() {
        return null;
    }

    public final void finishWithError(TAdErrorCode errorCode) {
        isDone = true;
        notifyAllianceError(errorCode);
    }

    /**
     * A list cache is removed as a group, any other cache as one ICacheAd.
     */
    public final void removeCache(C cache) {
        if (cache instanceof ArrayList) {
            getAdCache().removeCaches(slotId, (ArrayList) cache);
        } else {
            getAdCache().removeCache(slotId, (ICacheAd) cache);
        }
    }

    /**
     * Every ad in a list fill is stamped with the loader's eCPM before being cached, so cache
     * ordering can use the loading ad's price.
     */
    public final void addCache(C cache, double ecpmPrice) {

        if (cache == null) {
            return;
        }

        if (cache instanceof ArrayList) {
            ArrayList ads = (ArrayList) cache;
            for (Object ad : ads) {
                ((ICacheAd) ad).setEcpmPrice(ecpmPrice);
            }
            getAdCache().addCaches(slotId, ads);
        } else {
            ICacheAd cacheAd = (ICacheAd) cache;
            cacheAd.setEcpmPrice(ecpmPrice);
            getAdCache().addCache(slotId, cacheAd);
        }
    }

    /**
     * Returns how many more ads this network may load: the cap minus what the cache already holds
     * for the slot, source and placement, which can be 0 or negative.
     */
    public int getNeedCount(String slotId, int advSource, String placementId, int maxPerSource) {
        int cacheSize = getAdCache().getAdNum(slotId, advSource, placementId);
        return maxPerSource - cacheSize;
    }

    public abstract void onCacheReady(C cache);

    public abstract void prepareCache(@NonNull C cache, TAdRequestBody requestBody);

    public abstract T createAd(@NonNull Context commonContext, @NonNull NetWork result,
                               @NonNull ResponseBody responseBody, int reqCount);

    public abstract void releaseCache(C cache);

    /**
     * Releases the subclass's resources first, then takes the cache out of AdCache; on null, the
     * subclass and removeCache receive null.
     */
    public void releaseCurrentCache() {
        releaseCache(currentCache);
        removeCache(currentCache);
        currentCache = null;
    }

    /**
     * Default of 1 caps every network at one ad per request; subclasses may raise it.
     */
    public int getMaxPerNetwork() {
        return 1;
    }

    @NonNull
    public abstract <Y extends ICacheAd> AdCache<Y> getAdCache();

    public C getCurrentCache() {
        return currentCache;
    }

    /**
     * Errors go to the slot request's own listener, not to the per-ad LoadListeners.
     */
    public void notifyAllianceError(TAdErrorCode errorCode) {
        if (requestBody != null && requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceError(errorCode);
        }
    }

    public boolean hasCachedAds() {
        return getAdCache().hasAds(slotId);
    }

    /**
     * Must run on the main thread, or it throws; delivers cached ads when present and returns
     * whether a network request should still go out, which is false when flag 16 is set with a
     * cache hit or when the request body is null.
     */
    public boolean tryLoadCache() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            cacheHit = hasCachedAds();
            if (cacheHit) {
                AdLogUtil.Log().d("ssp", "return cache ad ");
                notifyLoadBest();
            }
            if (requestBody != null) {
                boolean interruptRequest = requestBody.hasFlag(16) && cacheHit;
                return !interruptRequest;
            }
            return false;
        } else {
            throw new RuntimeException("cache mode must load in main thread!");
        }
    }

    /**
     * Removes only the delivery timeout, leaving deferred ad loads queued.
     */
    public void cancelTimeout() {
        if (mHandler != null) {
            mHandler.removeMessages(1000);
        }
    }

    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

}

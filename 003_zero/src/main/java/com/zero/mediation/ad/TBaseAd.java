/*
 * Abstract base for one ad slot that runs a load cycle. It checks connectivity, app credentials,
 * silence and the enable switch, prepares an optional cache handler, and reads a stored mediation
 * config for the slot on a pool thread before handing it back to the main thread. If the stored
 * config is expired or missing, a server request is made. Its result goes through
 * handleNetResponse, which persists it and, when no stored config served the load, passes it to
 * handleResponse. handleResponse either lets the cache handler load bidding networks or builds one
 * ad per network through the subclass's createAd and onAdsCreated. A timer bounds the load, and
 * progress and failures reach the listeners held by mAdRequestBody and the EventTrack log.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.AppUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.adapter.TAdAllianceListenerAdapter;
import com.zero.mediation.adapter.TAdMediationListenerAdapter;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.MediaSync;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.banner.BannerCacheHandler;
import com.zero.mediation.http.callback.CommonResponseListener;
import com.zero.mediation.http.request.AdServerRequest;
import com.zero.mediation.util.ConfigUtil;
import com.zero.mediation.util.DeviceUtil;
import com.zero.mediation.util.MitNetUtil;
import com.zero.mediation.util.RunTimer;

import java.util.ArrayList;
import java.util.List;

public abstract class TBaseAd<T extends Iad> {
    /**
     * Ads built by buildAdList; it clears this list on every rebuild and then passes it to
     * onAdsCreated.
     */
    public List<T> mAds = new ArrayList<>();
    /**
     * Main-thread handler used to move loads, destroys, timer stops and response handling onto the
     * main thread; cancelRequest removes every callback pending on it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public String TAG = TBaseAd.class.getSimpleName();
    public String mSlotId = "";
    /**
     * Application context, used for createAd and the cache handler; destroy sets it to null.
     */
    public Context mContext = null;
    /**
     * Holds the context exactly as passed to the constructor, which may be an activity; it is
     * passed next to mContext when networks are loaded.
     */
    public Context mActivity = null;

    /**
     * Request created by requestMediation; cancelRequest cancels it and clears the reference.
     */
    public AdServerRequest mRequest;
    /**
     * Set just before the server request executes; the elapsed time is reported in the
     * server-result events.
     */
    public long startTime = 0L;
    /**
     * Load timeout timer, created lazily by runTimerTask and dropped by resetTimer.
     */
    public RunTimer mRunTimer;
    public TAdMediationListenerAdapter mMediationAdapter;
    public TAdRequestBody mAdRequestBody;
    public TAdAllianceListenerAdapter mAllianceAdapter;
    /**
     * Copied from the cwaittime of each response passed to handleResponse.
     */
    public int mWaitTime = 0;
    /**
     * Per-load handler built by initCacheHandler; clearCurrentAd destroys it and sets it to null.
     */
    public CacheHandler mCacheHandler;
    /**
     * Reset at the start of every doLoadAd; set true when the cache handler's checkCacheMode
     * declines a new load, which also skips the timer.
     */
    public boolean mLoaded;
    /**
     * True while doLoadAd is past its start and before an early exit; clearCurrentAd logs a cancel
     * event if it is still set.
     */
    public boolean mLoading = false;
    /**
     * Start of the current load, stamped only after the network and credential checks pass;
     * logReqAdResponse measures cost from here.
     */
    public long mLoadStartTime;
    /**
     * Last response passed to handleResponse; while it is null, the log methods look the config up
     * in the database instead.
     */
    public ResponseBody mCachedResponse;
    /**
     * True when any network in the last handled response has type 2; it selects the cache
     * handler's loadNetworks path.
     */
    public boolean mBiddingPending = false;
    /**
     * Cleared by clearCurrentAd.
     */
    public boolean mAdActive;

    /**
     * Keeps the slot id and both contexts, then creates the listener adapters and a default
     * request body, so mAdRequestBody is non-null from construction until destroy.
     */
    public TBaseAd(Context context, String slotId) {
        this.mSlotId = slotId;
        // The context must be non-null, because getApplicationContext is called on it.
        mContext = context.getApplicationContext();
        mActivity = context;
        AdLogUtil.Log().d(TAG, "mSlotId:=" + mSlotId);
        initListeners();
    }

    /**
     * When set, removeTimeoutCallbacks drops all of its pending messages and clears it.
     */
    public Handler mTimeoutHandler;

    /**
     * Runs when the load timer fires: it tears down the current load (timer, cache handler,
     * request and pending posts), then reports MEDIAITON_TIME_OUT_ERROR to the alliance listener
     * if a request body is still present.
     */
    public RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            AdLogUtil.Log().d(TAG, "Load ad is time out");
            clearCurrentAd();
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.MEDIAITON_TIME_OUT_ERROR);
            }
        }
    };

    /**
     * Static form of buildTrackInfor for a given network, with the slot id passed in; the cid is
     * turned into a string by concatenation.
     */
    public static TrackInfor createTrackInfor(NetWork network, ResponseBody responseBody, String slotId) {
        return new TrackInfor(responseBody.getCid() + "", TAdManager.getAppToken(), responseBody.getRid(), network.getId(), TAdManager.getAppId(), slotId, network.getPmid(), 1, responseBody.getAdt(), DeviceInfo.getGAId(), DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    /**
     * Runs one load attempt on the calling thread. Each early exit sets mLoading back to false and
     * reports its own error code. The start-of-load event with code 0 is logged only after the
     * network and credential checks pass, and it comes before the silence and enable checks.
     */
    public void doLoadAd() {

        mLoaded = false;
        // Runs while mLoading still holds the previous load's value, so a cancel event is logged
        // only when an earlier load was still in progress.
        clearCurrentAd();
        mLoading = true;
        if (!MitNetUtil.isNetWorkAvailable()) {
            AdLogUtil.Log().e(TAG, "net error");
            EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), TAdErrorCode.NETWORK_ERROR.getErrorCode()));
            notifyAllianceError(TAdErrorCode.NETWORK_ERROR);
            mLoading = false;
            return;
        }
        // An app id of -1 or an empty token makes the request invalid; no event is logged for this
        // exit.
        if (TAdManager.getAppId() == -1 || TextUtils.isEmpty(TAdManager.getAppToken())) {
            mLoading = false;
            notifyAllianceError(TAdErrorCode.INVALID_AD_REQUESST);
            AdLogUtil.Log().d(TAG, "Network request is invalid, the appId or appToken must be valid");
            return;
        }

        mLoadStartTime = System.currentTimeMillis();
        EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        AdLogUtil.Log().d(TAG, "start load ad");
        // Synced before the silence check, so that the check and isAdEnabled use the synced state.
        MediaSync.sync();
        if (TAdManager.isSilence()) {
            AdLogUtil.Log().e(TAG, "ad is silence");
            notifyAllianceError(TAdErrorCode.MEDIATION_SILENCE);
            mLoading = false;
            return;
        }

        if (!ConfigUtil.isAdEnabled()) {
            AdLogUtil.Log().e(TAG, "ad is close");
            notifyAllianceError(TAdErrorCode.MEDIATION_CLOSE_ERROR);
            mLoading = false;
            return;
        }
        // A false result means checkCacheMode declined a new load: the slot is marked loaded and
        // neither the mediation load nor the timer starts.
        if (!prepareCacheHandler()) {
            mLoaded = true;
            mLoading = false;
            return;
        }
        // startMediationLoad only queues the database read, so mLoaded is normally still false
        // here and the timeout timer starts.
        startMediationLoad();
        if (!mLoaded) {
            runTimerTask();
        }
    }

    /**
     * Tears down per-load state: it stops the timer, destroys the cache handler and cancels the
     * request along with every pending post on mHandler. It does not reset mLoading or clear mAds;
     * callers handle those.
     */
    public void clearCurrentAd() {
        AdLogUtil.Log().d(TAG, "TBase ad destroy");
        mAdActive = false;
        stopTimer();
        removeTimeoutCallbacks();
        if (mCacheHandler != null) {
            mCacheHandler.destroy();
        }
        mCacheHandler = null;
        // Removing all mHandler callbacks drops any posted handleCachedResponse or handleResponse
        // work, so a stale result is not delivered after the clear.
        cancelRequest();
        if (mLoading) {
            AdLogUtil.Log().d(TAG, "cancel request ad ");
            EventTrack.getInstance().logEventCancelReq(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        }
    }

    /**
     * Delegates to the cache handler; returns false when there is none or when the request body is
     * null, since getCacheHandler then yields null.
     */
    public boolean canShow() {
        CacheHandler cacheHandler = getCacheHandler();
        if (cacheHandler != null) {
            return cacheHandler.canShow();
        }
        return false;
    }

    /**
     * Makes destroy run on the main thread, posting it when called from another thread.
     */
    public void onDestroy() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
        } else {
            destroy();
        }

    }

    /**
     * Drops the contexts, adapters, body and cached response, then cancels. After this the notify
     * methods do nothing and getCacheHandler returns null, until setRequestBody rebuilds the
     * listeners.
     */
    public final void destroy() {
        mContext = null;
        mActivity = null;
        mAllianceAdapter = null;
        mMediationAdapter = null;
        mAdRequestBody = null;
        mLoaded = false;
        mCachedResponse = null;
        cancelRequest();
        clearCurrentAd();
        // Reset after clearCurrentAd, so an in-flight load still logs its cancel event first.
        mLoading = false;

    }

    /**
     * Resets the timer directly on the main thread; from another thread it posts the reset to
     * mHandler.
     */
    public void stopTimer() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetTimer();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetTimer();
                }
            });
        }
    }

    /**
     * Drops the timer after resetting it, so the next runTimerTask creates a fresh one.
     */
    public final void resetTimer() {
        if (null != mRunTimer) {
            AdLogUtil.Log().d(TAG, "stop timer");
            mRunTimer.resetTimerTask();
            mRunTimer = null;
        }
    }

    @Deprecated
    public void setId(String id) {
        AdLogUtil.Log().w(TAG, "not support setId method , please use construct method");
    }

    /**
     * Public load entry point. Off the main thread the load is posted, and a cancelRequest that
     * runs before the post executes drops it.
     */
    public final void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doLoadAd();
                }
            });
        } else {
            doLoadAd();
        }
    }

    /**
     * Does nothing when the body is null, which is the case after destroy. Otherwise it adds flag
     * 13 to the body and runs a normal load.
     */
    public final void preLoadAd() {
        if (mAdRequestBody == null) {
            AdLogUtil.Log().d(TAG, "preLoadAd mAdRequestBody must not null");
            return;
        }

        mAdRequestBody.addFlag(13);
        loadAd();
    }

    /***
     *
     * @return 为了定位自己的广告，请在继承类中重写此方法
     */
    public int getAdt() {
        // The default of -1 goes into every tracking event that uses getAdt.
        return -1;
    }

    /**
     * A null body is ignored. After destroy, the listeners and default body are recreated first.
     * The internal body stays the one the load uses: the caller's attributes are copied into it,
     * and the caller's alliance and mediation listeners are handed to the adapters.
     */
    public void setRequestBody(TAdRequestBody adRequestBody) {
        if (adRequestBody == null) {
            return;
        }

        if (mAdRequestBody == null) {
            initListeners();
        }

        mAdRequestBody.copyAttributes(adRequestBody);
        if (mAllianceAdapter != null) {
            mAllianceAdapter.setAllianceListener(adRequestBody.getAllianceListener());
        }

        if (mMediationAdapter != null) {
            mMediationAdapter.setMediationListener(adRequestBody.getMediationListener());
        }

    }

    /***
     * 创建广告，请在继承类中实现此方法
     */
    public abstract T createAd(Context context, ResponseBody responseBody, NetWork network);

    /**
     * Builds per-network tracking data from the response's cid, rid and adt, the network's id and
     * pmid, and this slot id.
     */
    public TrackInfor buildTrackInfor(NetWork network, ResponseBody responseBody) {
        return new TrackInfor(responseBody.getCid() + "", TAdManager.getAppToken(), responseBody.getRid(), network.getId(), TAdManager.getAppId(), mSlotId, network.getPmid(), 1, responseBody.getAdt(), DeviceInfo.getGAId(), DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    /**
     * Clears every pending message on the timeout handler and drops the reference.
     */
    public void removeTimeoutCallbacks() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
        }
    }

    /**
     * Calls createAd once per network, in list order, and skips null results. onAdsCreated is
     * called even when the list ends up empty, for example when no networks are present or every
     * createAd returns null.
     */
    public void buildAdList(ResponseBody responseBody) {
        mAds.clear();
        ArrayList<NetWork> networks = responseBody.getNetwork();
        if (networks != null && networks.size() > 0) {
            for (NetWork network : networks) {
                T t = createAd(mContext, responseBody, network);
                if (t != null) {
                    mAds.add(t);
                }
            }
        }
        onAdsCreated(mAds);
    }

    /***
     * 广告创建成功之后,请在继承类中实现此方法
     */
    public abstract void onAdsCreated(List<T> ts);

    /**
     * 判断服务端返回的广告类型是否正确,请在继承类中实现此方法
     */
    public abstract boolean isAdTypeSupported(int adt);

    /***
     *
     * @return 创建CacheHandler，请在继承类中重写此方法
     */
    public CacheHandler createCacheHandler() {
        return null;
    }

    /**
     * Returns null whenever the request body is null, even if a handler object still exists.
     */
    public final CacheHandler getCacheHandler() {
        if (mAdRequestBody == null) {
            return null;
        }
        return mCacheHandler;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * costTime is taken at call time, before any background work. With no handled response, the
     * config is read from the database on a pool thread and the event is logged only if a row
     * exists; otherwise the cached response's cid and slot id are used.
     */
    public void logReqAdResponse(int resultCode) {
        long costTime = System.currentTimeMillis() - mLoadStartTime;
        if (mCachedResponse == null) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    ResponseBody responseBody = ResponseBodyDaoImp.getInstance().getAdMsgById(mSlotId);
                    if (responseBody != null) {
                        EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(responseBody.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0, resultCode, costTime));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(mCachedResponse.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mCachedResponse.getSlotid(), getAdt(), AdNetUtil.getNetworkType(), 0, resultCode, costTime));
        }
    }

    /**
     * Same lookup as logReqAdResponse, but it logs the use event and has no cost time.
     */
    public void logReqAdUse() {
        if (mCachedResponse == null) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    ResponseBody responseBody = ResponseBodyDaoImp.getInstance().getAdMsgById(mSlotId);
                    if (responseBody != null) {
                        EventTrack.getInstance().logEventUseAd(new TrackInfor(responseBody.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventUseAd(new TrackInfor(mCachedResponse.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mCachedResponse.getSlotid(), getAdt(), AdNetUtil.getNetworkType(), 0, 0));
        }
    }

    /**
     * Silent when the body or its mediation listener is missing; 0 means the result came from the
     * stored config and 1 means it came from the network.
     */
    public final void notifyMediationLoad(int result) {
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
            mAdRequestBody.getMediationListener().onMediationLoad(result);
        }
    }

    /**
     * Silent when the body or its alliance listener is missing, for example after destroy.
     */
    public final void notifyAllianceError(TAdErrorCode error) {
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
            mAdRequestBody.getAllianceListener().onAllianceError(error);
        }
    }

    /**
     * Creates adapters that refer back to this ad and a fresh body wired to them, replacing any
     * existing body and any attributes copied into it.
     */
    public final void initListeners() {
        mAllianceAdapter = new TAdAllianceListenerAdapter(this);
        mMediationAdapter = new TAdMediationListenerAdapter(this);
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(mAllianceAdapter).setMediationListener(mMediationAdapter).build();
    }


    /**
     * Logs the config request and tells the mediation listener that loading has started. It then
     * reads the slot's stored config on a pool thread, where any Throwable is treated as having no
     * stored config, and posts the result back to mHandler.
     */
    public final void startMediationLoad() {
        AdLogUtil.Log().d(TAG, "start mediation load");
        EventTrack.getInstance().logEventConfigReq(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
            mAdRequestBody.getMediationListener().onMediationStartLoad();
        }
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ResponseBody responseBody = null;
                try {
                    responseBody = ResponseBodyDaoImp.getInstance().getAdMsgById(mSlotId);
                } catch (Throwable throwable) {
                    AdLogUtil.Log().e(TAG, "db get error mSlotId:" + mSlotId);
                }
                // A final copy is needed so the posted anonymous Runnable can read the value.
                final ResponseBody finalResponseBody = responseBody;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleCachedResponse(finalResponseBody);

                    }
                });

            }
        });

    }

    /**
     * A stored config is used at once even when it has expired. Expiry also starts a refresh
     * request that passes the old body, so the refresh's result is saved but not handled or
     * reported to listeners again. Without a stored config, the network request serves the load.
     */
    public final void handleCachedResponse(ResponseBody responseBody) {
        if (responseBody != null) {
            if (responseBody.isExpires()) {
                AdLogUtil.Log().d(TAG, "responseBody out of time，sync with net");
                requestMediation(responseBody);
            }
            EventTrack.getInstance().logEventConfigResponse(new TrackInfor(responseBody.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), responseBody.getSlotid(), responseBody.getAdt(), AdNetUtil.getNetworkType(), 1, 0));
            notifyMediationLoad(0);
            AdLogUtil.Log().d(TAG, "get date from cache");
            handleResponse(responseBody);
        } else {
            AdLogUtil.Log().d(TAG, "not have cache, sync with net");
            requestMediation(null);
        }
    }

    /**
     * The success flag means that this request serves the load because no stored config existed.
     * Only then are listeners told of the result or the error. In every case a non-null body is
     * saved and the server result is logged.
     */
    public final void handleNetResponse(ResponseBody responseBody, boolean success) {
        try {
            long time = System.currentTimeMillis() - startTime;
            if (responseBody != null) {
                // Code 0 is success. For example, a first load with code 0 handles the body and
                // reports mediation load 1, while a non-zero code reports that code and message as
                // an alliance error.
                if (responseBody.getCode() == 0) {
                    if (success) {
                        handleResponse(responseBody);
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor(responseBody.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), responseBody.getSlotid(), responseBody.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                        notifyMediationLoad(1);
                    }

                } else {
                    if (success) {
                        AdLogUtil.Log().e(TAG, "mediation is error:" + responseBody.getMsg());
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), -1, responseBody.getCode()));
                        notifyAllianceError(new TAdErrorCode(responseBody.getCode(), responseBody.getMsg()));
                    }
                }
                // Fills in a missing slot id with this slot's id before the body is stored.
                if (TextUtils.isEmpty(responseBody.getSlotid())) {
                    responseBody.setSlotid(mSlotId);
                }
                if (responseBody.isNetWorkEmpty()) {
                    AdLogUtil.Log().d(TAG, "network is empty");
                }
                responseBody.setLastLoadTime(System.currentTimeMillis());
                // The database insert and the saved bidding timeout run on a pool thread, and
                // their failures are only logged.
                TranssionPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResponseBodyDaoImp.getInstance().insertAll(responseBody);
                            SpUtil.getInstance().putInt("bidding_time_out", responseBody.getBidding_timeout());
                        } catch (Throwable throwable) {
                            AdLogUtil.Log().e(TAG, "db insertAll error:" + Log.getStackTraceString(throwable));
                        }

                    }
                });
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor(responseBody.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), responseBody.getSlotid(), responseBody.getAdt(), AdNetUtil.getNetworkType(), 0, responseBody.getCode(), time));
            } else {
                // A null body is logged with code -10000 and, when it serves the load, reported as
                // RESPONSE_ERROR.
                if (success) {
                    notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), -1, -10000));
                }
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), -1, -10000, time));
            }
        } catch (Throwable e) {
            // Any Throwable thrown while handling the response becomes RESPONSE_ERROR, but only
            // for the request that serves the load.
            if (success) {
                notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
            }
            AdLogUtil.Log().e(TAG, "handleNetResponse error:" + Log.getStackTraceString(e));
        }

    }


    /**
     * The parameter is the stored config being refreshed, or null when the load is waiting on this
     * request. Only the null case reports success or errors to listeners; a refresh logs its
     * errors only. Each call replaces mRequest.
     */
    public final void requestMediation(final ResponseBody responseBody) {
        mRequest = new AdServerRequest().setSlotId(mSlotId).setListener(new CommonResponseListener<ResponseBody>(true) {
            @Override
            public void onRequestSuccess(int statusCode, ResponseBody data) {
                handleNetResponse(data, responseBody == null);
            }

            @Override
            public void onRequestError(TAdErrorCode error) {
                AdLogUtil.Log().e(TAG, "mediation is error:" + error.toString());
                if (responseBody == null) {
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), -1, error.getErrorCode()));
                    notifyAllianceError(error);
                }
                long time = System.currentTimeMillis() - startTime;
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), -1, error.getErrorCode(), time));
            }
        }).setUrl(ServerManager.getServerUrl() + "/svr/api/v1/network");
        // Stamped just before execution, so the elapsed times logged by both callbacks cover the
        // whole request.
        startTime = System.currentTimeMillis();
        mRequest.netRequestPreExecute();
        EventTrack.getInstance().logEventRequestSSPServer(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mSlotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));
    }

    /**
     * Records the response and resets the bidding flag synchronously, then does the rest in a post
     * to mHandler. Until that post runs, mBiddingPending reads false, and cancelRequest can still
     * drop the post.
     */
    public final void handleResponse(final ResponseBody responseBody) {
        AdLogUtil.Log().d(TAG, "response is " + responseBody.toString());
        mBiddingPending = false;
        mCachedResponse = responseBody;
        mWaitTime = responseBody.getCwaittime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetWork> networks = responseBody.getNetwork();
                if (networks != null && networks.size() > 0) {
                    for (int i = 0; i < networks.size(); i++) {
                        // pmid values are trimmed in place, so later readers of this body see the
                        // trimmed ids.
                        String pmid = networks.get(i).getPmid();
                        if (pmid != null) {
                            networks.get(i).setPmid(pmid.trim());
                        }
                        // One network of type 2 is enough to set the flag; the loop still trims
                        // every pmid.
                        if (networks.get(i).getType() == 2) {
                            mBiddingPending = true;
                        }
                    }

                    // Checked after trimming. An unsupported type reports AD_TYPE_ERROR without
                    // onAllianceStart and without building any ads.
                    if (!isAdTypeSupported(responseBody.getAdt())) {
                        AdLogUtil.Log().d(TAG, "ad type is error");
                        notifyAllianceError(TAdErrorCode.AD_TYPE_ERROR);
                        return;
                    }

                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        mAdRequestBody.getAllianceListener().onAllianceStart();
                    }

                    // 有bidding网络，将走新的流程
                    CacheHandler cacheHandler = getCacheHandler();
                    if (mBiddingPending && cacheHandler != null) {
                        // A banner handler is given its own position as the banner type before it
                        // loads networks.
                        if (cacheHandler instanceof BannerCacheHandler) {
                            cacheHandler.setBannerType(((BannerCacheHandler) cacheHandler).getPosition());
                        }

                        try {
                            cacheHandler.loadNetworks(mContext, mActivity, responseBody);
                        } catch (Exception e) {

                        }

                    } else {
                        // With no handler, the ads are built directly. With a handler, they are
                        // built only when requestBidding returns false: for example, false leads
                        // to buildAdList and true leaves the loading to the handler.
                        if (cacheHandler == null || !cacheHandler.requestBidding(mContext, mActivity, responseBody)) {
                            buildAdList(responseBody);
                        }
                    }
                } else {
                    // Also reached when the network list is null.
                    AdLogUtil.Log().d(TAG, "ad is empty");
                    notifyAllianceError(TAdErrorCode.AD_IS_EMPTY);
                }
            }
        });
    }

    /**
     * Removes every pending mHandler post, not only request work, including posted loads, destroys
     * and timer resets.
     */
    public final void cancelRequest() {
        mHandler.removeCallbacksAndMessages(null);
        if (mRequest != null) {
            mRequest.cancelRequest();
            mRequest = null;
        }

    }

    public final void runTimerTask() {
        // 60,000 applies only when there is no body; otherwise the body's schedule time is used,
        // and zero or a negative value starts no timer.
        int scheduleTime = 1000 * 60;
        if (mAdRequestBody != null) {
            scheduleTime = mAdRequestBody.getScheduleTime();
        }

        if (scheduleTime > 0) {
            if (mRunTimer == null) {
                mRunTimer = new RunTimer();
            }
            // Resets any existing timer before reuse, so at most one countdown runs per instance.
            mRunTimer.resetTimerTask();
            mRunTimer.setTimeOutCallback(timeOutCallback);
            mRunTimer.setScheduleTime(scheduleTime);
            mRunTimer.runTimerTask();
            AdLogUtil.Log().d(TAG, "start timer,schedule time is " + scheduleTime);
        }
    }

    /**
     * The new handler is given the current body and the timer reference as it stands at this
     * moment; with no body, no handler is created.
     */
    public final void initCacheHandler() {
        if (mAdRequestBody == null) {
            mCacheHandler = null;
            return;
        }
        mCacheHandler = createCacheHandler();
        if (mCacheHandler != null) {
            mCacheHandler.setRequestBody(mAdRequestBody);
            mCacheHandler.setTimer(mRunTimer);
        }

    }

    /**
     * Returns true when there is no cache handler, otherwise whatever checkCacheMode returns;
     * doLoadAd treats false as already loaded.
     */
    public final boolean prepareCacheHandler() {
        initCacheHandler();
        if (mCacheHandler != null) {
            return mCacheHandler.checkCacheMode();
        }
        return true;
    }


}

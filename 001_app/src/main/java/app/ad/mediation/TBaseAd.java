/*
 * Runs one ad slot's load cycle on the main thread. startLoad checks the network, the app id and
 * token, silence and the ad switch, then either lets a pool loader serve an ad it already holds or
 * starts mediation. Mediation reads a cached ResponseBody from the database on a worker pool and
 * posts it back to mHandler; it uses the cache and refreshes it from the server when the cache is
 * expired or absent. handleResponse routes the response's networks to the pool loader's bidding or
 * normal path, or to subclass ads built through createAd and onAdsCreated. A ScheduleTimer bounds
 * the load, clearCurrentAd and destroy tear down the timer, posted work, the request and the
 * loader, and results reach callers through the listeners held by mAdRequestBody.
 */
package app.ad.mediation;

import app.ad.config.ConfigManager;
import app.ad.db.ResponseBodyDao;
import ad.listener.AllianceListenerAdapter;
import ad.listener.MediationListenerAdapter;
import app.net.callback.JsonCallback;
import app.net.ad.AdServerRequest;
import ad.pool.AdPoolLoader;
import app.ad.pool.impl.ConfigurableAdPoolLoader;
import app.ad.util.AdSwitches;
import app.ad.util.DeviceUtil;
import app.ad.util.NetworkUtil;
import app.ad.util.ScheduleTimer;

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
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply createAd, onAdsCreated and isAdTypeSupported, and may override getAdt and
 * createAdPoolLoader; T is the per-network ad object collected in ads.
 */
public abstract class TBaseAd<T extends Iad>
{

    /**
     * Rebuilt by createAds on each response it handles, so it only ever holds ads for the latest
     * response.
     */
    public List<T> ads = new ArrayList<T>();
    /**
     * Bound to the main looper; used to move loads and destroys onto the main thread and to
     * deliver cache results, and cancelRequest removes every callback posted to it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public String TAG = "TBaseAd";
    public String slotId = "";

    /**
     * Application context so the held context outlives the caller's activity; activityContext
     * keeps the context as passed and is handed to the pool loader, and both are nulled by
     * destroy.
     */
    public Context mContext = null;
    public Context activityContext = null;
    /**
     * Created lazily by runTimerTask and set back to null by resetTimer.
     */
    public ScheduleTimer scheduleTimer;
    public AdServerRequest adRequest;

    /**
     * Set when a config request is sent; the server result events measure their cost time from it.
     */
    public long startTime = 0;
    /**
     * Set when a valid load begins; logReqAdResponse measures its cost time from it.
     */
    public long loadStartTime;
    public boolean pause;

    public Handler timeOutHandler;

    /**
     * Copied from the response's cwaittime each time handleResponse runs.
     */
    public int waitTime = 0;

    /**
     * A fresh pool loader is created for each load by initCurrentAd and destroyed by
     * clearCurrentAd.
     */
    public AdPoolLoader currentAd;

    public boolean loaded;
    public boolean loading = false;

    /**
     * Latest response passed to handleResponse; the logging methods use it and fall back to the
     * database while it is null.
     */
    public ResponseBody lastResponse;

    /**
     * Both flags are recomputed inside the loop that handleResponse posts, so they are only
     * meaningful after that loop has run.
     */
    public boolean hasBiddingAd = false;
    public boolean hasNormalAd = false;

    /**
     * Built by initListeners around the two adapters; it becomes null after destroy, which turns
     * notify calls into no-ops, makes getCurrentAd return null and stops initCurrentAd from
     * creating a loader.
     */
    public TAdRequestBody mAdRequestBody;

    public AllianceListenerAdapter allianceAdapter;
    public MediationListenerAdapter mediationAdapter;

    /**
     * Fires when the schedule timer expires: clearCurrentAd stops the timer, drops posted work,
     * destroys the loader and cancels the request, and logs a cancel event because loading is
     * still true, then the alliance listener gets MEDIAITON_TIME_OUT_ERROR.
     */
    public ScheduleTimer.TimeOutCallback timeOutCallback = new ScheduleTimer.TimeOutCallback()
    {
        @Override
        public void isTimeOut()
        {
            AdLogUtil.Log().d(TAG, "Load ad is time out");
            clearCurrentAd();
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null)
            {
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.MEDIAITON_TIME_OUT_ERROR);
            }
        }
    };

    /**
     * Calls initListeners so mAdRequestBody and both adapters exist from construction on.
     */
    public TBaseAd(Context context, String slotId)
    {
        this.slotId = slotId;
        mContext = context.getApplicationContext();
        activityContext = context;
        AdLogUtil.Log().d(TAG, "mSlotId:=" + slotId);

        initListeners();
    }

    /**
     * Static form of buildTrackInfor with the slot id passed in; the cid is turned into a string
     * by concatenation with an empty string.
     */
    public static TrackInfor createTrackInfor(NetWork item, ResponseBody resp, String slotId)
    {
        return new TrackInfor(resp.getCid() + "", TAdManager.getAppToken(), resp.getRid(), item.getId(), TAdManager.getAppId(), slotId,
                item.getPmid(), 1, resp.getAdt(), DeviceInfo.getGAId(), DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    /**
     * Sets loaded to false and clears the previous ad before setting loading, so a load still in
     * progress from an earlier call is logged as cancelled while a fresh one is not. Each early
     * return resets loading to false.
     */
    public void startLoad()
    {
        loaded = false;
        clearCurrentAd();
        loading = true;
        // With no network a load event carrying NETWORK_ERROR is logged and the caller is told,
        // before any credential check.
        if (!NetworkUtil.isNetWorkAvailable())
        {
            AdLogUtil.Log().e(TAG, "net error");
            EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(),
                    TAdErrorCode.NETWORK_ERROR.getErrorCode()));
            notifyAllianceError(TAdErrorCode.NETWORK_ERROR);
            loading = false;
            return;
        }
        // An app id of -1 or an empty token skips everything below and ends in
        // INVALID_AD_REQUESST.
        if (TAdManager.getAppId() != -1 && !TextUtils.isEmpty(TAdManager.getAppToken()))
        {
            loadStartTime = System.currentTimeMillis();
            EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0));
            AdLogUtil.Log().d(TAG, "start load ad");
            // Config is checked for updates before the silence and switch checks that may read it.
            ConfigManager.checkUpdate();
            if (TAdManager.isSilence())
            {
                AdLogUtil.Log().e(TAG, "ad is silence");
                notifyAllianceError(TAdErrorCode.MEDIATION_SILENCE);
                loading = false;
                return;
            }
            if (!AdSwitches.isAdOpen())
            {
                AdLogUtil.Log().e(TAG, "ad is close");
                notifyAllianceError(TAdErrorCode.MEDIATION_CLOSE_ERROR);
                loading = false;
                return;
            }
            // the pool loader already has an ad, no request needed
            if (!prepareCurrentAd())
            {
                // The loader can serve without a request, so the load counts as done here without
                // any listener call or timer.
                loaded = true;
                loading = false;
                return;
            }
            // startMediationLoad only queues the database read and returns, so the timer below
            // bounds the whole asynchronous load unless loaded was already set during the call.
            startMediationLoad();
            if (!loaded)
            {
                runTimerTask();
            }
            return;
        }
        loading = false;
        notifyAllianceError(TAdErrorCode.INVALID_AD_REQUESST);
        AdLogUtil.Log().d(TAG, "Network request is invalid, the appId or appToken must be valid");
    }

    /**
     * Every load path runs startLoad on the main looper, which keeps the shared fields touched
     * from one thread.
     */
    public final void loadAd()
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    startLoad();
                }
            });
            return;
        }
        startLoad();
    }

    /**
     * Marks the request body with flag 13 before loading; after destroy the body is null and
     * nothing happens.
     */
    public final void preLoadAd()
    {
        if (mAdRequestBody == null)
        {
            AdLogUtil.Log().d(TAG, "preLoadAd mAdRequestBody must not null");
            return;
        }
        mAdRequestBody.addFlag(13);
        loadAd();
    }

    /**
     * A null body is ignored. After destroy the adapters and body are rebuilt first; the caller's
     * attributes are copied into the internal body and the caller's listeners are attached to the
     * adapters.
     */
    public void setRequestBody(TAdRequestBody body)
    {
        if (body == null)
        {
            return;
        }
        if (mAdRequestBody == null)
        {
            initListeners();
        }
        mAdRequestBody.copyAttributes(body);
        if (allianceAdapter != null)
        {
            allianceAdapter.setAllianceListener(body.getAllianceListener());
        }
        if (mediationAdapter != null)
        {
            mediationAdapter.setMediationListener(body.getMediationListener());
        }
    }

    @Deprecated
    public void setId(String id)
    {
        AdLogUtil.Log().w(TAG, "not support setId method , please use construct method");
    }

    /**
     * Default ad type sent in tracking events; subclasses override it.
     */
    public int getAdt()
    {
        return -1;
    }

    /**
     * Stops the timer and timeout handler, destroys and drops the loader, then cancels the
     * request, which also removes everything posted to mHandler. loading is left unchanged; it
     * only decides whether a cancel event is logged.
     */
    public void clearCurrentAd()
    {
        AdLogUtil.Log().d(TAG, "TBase ad destroy");
        pause = false;
        stopTimer();
        clearTimeOutHandler();
        if (currentAd != null)
        {
            currentAd.destroy();
        }
        currentAd = null;
        cancelRequest();
        if (loading)
        {
            AdLogUtil.Log().d(TAG, "cancel request ad ");
            EventTrack.getInstance().logEventCancelReq(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        }
    }

    /**
     * False when there is no loader, including after destroy.
     */
    public boolean canShow()
    {
        AdPoolLoader loader = getCurrentAd();
        if (loader != null)
        {
            return loader.canShow();
        }
        return false;
    }

    /**
     * Posts destroy to the main looper when called from another thread.
     */
    public void onDestroy()
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    destroy();
                }
            });
            return;
        }
        destroy();
    }

    /**
     * On the main thread the timer is reset right away; otherwise the reset runs later on the main
     * looper.
     */
    public void stopTimer()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            resetTimer();
        } else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    resetTimer();
                }
            });
        }
    }

    /**
     * Instance form of createTrackInfor that uses this slot's id.
     */
    public TrackInfor buildTrackInfor(NetWork item, ResponseBody resp)
    {
        return new TrackInfor(resp.getCid() + "", TAdManager.getAppToken(), resp.getRid(), item.getId(), TAdManager.getAppId(), slotId,
                item.getPmid(), 1, resp.getAdt(), DeviceInfo.getGAId(), DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    public void clearTimeOutHandler()
    {
        if (timeOutHandler != null)
        {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }

    /**
     * Networks for which createAd returns null are skipped, and onAdsCreated is still called with
     * an empty list when none remain or the network list is null or empty.
     */
    public void createAds(ResponseBody resp)
    {
        ads.clear();
        List<NetWork> network = resp.getNetwork();
        if (network != null && network.size() > 0)
        {
            for (NetWork item : network)
            {
                T ad = createAd(mContext, resp, item);
                if (ad != null)
                {
                    ads.add(ad);
                }
            }
        }
        onAdsCreated(ads);
    }

    public abstract T createAd(Context context, ResponseBody resp, NetWork item);

    public abstract void onAdsCreated(List<T> ads);

    public abstract boolean isAdTypeSupported(int adt);

    /**
     * With the default null loader, prepareCurrentAd always asks for a request and handleResponse
     * always falls through to createAds.
     */
    public AdPoolLoader createAdPoolLoader()
    {
        return null;
    }

    /**
     * Returns null once destroyed even if currentAd is still set.
     */
    public final AdPoolLoader getCurrentAd()
    {
        if (mAdRequestBody == null)
        {
            return null;
        }
        return currentAd;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * costTime is taken on entry, so database latency on the fallback path is not counted. The
     * database path uses this slot's id, the in-memory path uses the response's slot id, and no
     * event is logged when neither source has a response.
     */
    public void logReqAdResponse(final int code)
    {
        final long costTime = System.currentTimeMillis() - loadStartTime;
        if (lastResponse == null)
        {
            // no response in memory yet, read it from the database off the main thread
            TranssionPoolManager.getInstance().addTask(new Runnable()
            {
                @Override
                public void run()
                {
                    ResponseBody cached = ResponseBodyDao.getInstance().getAdMsgById(slotId);
                    if (cached != null)
                    {
                        EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(cached.getCid() + "", DeviceUtil.getSdkVersion(),
                                AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                                slotId, getAdt(), AdNetUtil.getNetworkType(), 0, code, costTime));
                    }
                }
            });
        } else
        {
            EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(lastResponse.getCid() + "", DeviceUtil.getSdkVersion(),
                    AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), lastResponse.getSlotid(), getAdt(),
                    AdNetUtil.getNetworkType(), 0, code, costTime));
        }
    }

    /**
     * Same lookup order as logReqAdResponse, but logs a use event with a fixed result code of 0.
     */
    public void logReqAdUse()
    {
        if (lastResponse == null)
        {
            TranssionPoolManager.getInstance().addTask(new Runnable()
            {
                @Override
                public void run()
                {
                    ResponseBody cached = ResponseBodyDao.getInstance().getAdMsgById(slotId);
                    if (cached != null)
                    {
                        EventTrack.getInstance().logEventUseAd(new TrackInfor(cached.getCid() + "", DeviceUtil.getSdkVersion(),
                                AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                                slotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                    }
                }
            });
        } else
        {
            EventTrack.getInstance().logEventUseAd(new TrackInfor(lastResponse.getCid() + "", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), lastResponse.getSlotid(), getAdt(),
                    AdNetUtil.getNetworkType(), 0, 0));
        }
    }

    /**
     * The callers pass 0 when the config came from the cache and 1 when it came from the network.
     */
    public final void notifyMediationLoad(int source)
    {
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null)
        {
            mAdRequestBody.getMediationListener().onMediationLoad(source);
        }
    }

    public final void notifyAllianceError(TAdErrorCode code)
    {
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null)
        {
            mAdRequestBody.getAllianceListener().onAllianceError(code);
        }
    }

    /**
     * Logs the config request and tells the mediation listener, then reads the cached response off
     * the main thread. A database error counts as no cache, and the result is posted back to
     * mHandler so a cancelRequest before it runs discards it.
     */
    public final void startMediationLoad()
    {
        AdLogUtil.Log().d(TAG, "start mediation load");
        EventTrack.getInstance().logEventConfigReq(new TrackInfor(DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(),
                TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null)
        {
            mAdRequestBody.getMediationListener().onMediationStartLoad();
        }
        TranssionPoolManager.getInstance().addTask(new Runnable()
        {
            @Override
            public void run()
            {
                ResponseBody cached;
                try
                {
                    cached = ResponseBodyDao.getInstance().getAdMsgById(slotId);
                } catch (Throwable e)
                {
                    AdLogUtil.Log().e(TAG, "db get error mSlotId:" + slotId);
                    cached = null;
                }
                final ResponseBody result = cached;
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCacheLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * An expired cache is still used right away; the refresh request gets it as cachedBody, so its
     * network result is only stored and logged, not handled a second time. With no cache the
     * request is sent with null, and its result drives the load.
     */
    public final void onCacheLoaded(ResponseBody resp)
    {
        if (resp != null)
        {
            if (resp.isExpires())
            {
                AdLogUtil.Log().d(TAG, "responseBody out of time\uff0csync with net");
                requestConfig(resp);
            }
            EventTrack.getInstance().logEventConfigResponse(new TrackInfor(resp.getCid() + "", DeviceUtil.getSdkVersion(),
                    AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), resp.getSlotid(),
                    resp.getAdt(), AdNetUtil.getNetworkType(), 1, 0));
            notifyMediationLoad(0);
            AdLogUtil.Log().d(TAG, "get date from cache");
            handleResponse(resp);
        } else
        {
            AdLogUtil.Log().d(TAG, "not have cache, sync with net");
            requestConfig(null);
        }
    }

    // notify is false when a cached response was already used for this load
    public final void handleNetResponse(final ResponseBody resp, boolean notify)
    {
        // Any throwable raised while handling is caught; it reports RESPONSE_ERROR only when
        // notify is set.
        try
        {
            // Measured from startTime, which requestConfig sets just before the request is
            // executed.
            long costTime = System.currentTimeMillis() - startTime;
            if (resp != null)
            {
                // A code other than 0 reports a server error built from the response's code and
                // message, but that response is still stored below.
                if (resp.getCode() == 0)
                {
                    if (notify)
                    {
                        handleResponse(resp);
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor(resp.getCid() + "", DeviceUtil.getSdkVersion(),
                                AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                                resp.getSlotid(), resp.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                        notifyMediationLoad(1);
                    }
                } else if (notify)
                {
                    AdLogUtil.Log().e(TAG, "mediation is error:" + resp.getMsg());
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(),
                            -1, resp.getCode()));
                    notifyAllianceError(new TAdErrorCode(resp.getCode(), resp.getMsg()));
                }
                // Fills in the slot id when the server omits it, so the stored record carries this
                // slot's id.
                if (TextUtils.isEmpty(resp.getSlotid()))
                {
                    resp.setSlotid(slotId);
                }
                if (resp.isNetWorkEmpty())
                {
                    AdLogUtil.Log().d(TAG, "network is empty");
                }
                // Stamped just before the record is stored.
                resp.setLastLoadTime(System.currentTimeMillis());
                // The database write and the saved bidding timeout run on the worker pool; a
                // failure is only logged.
                TranssionPoolManager.getInstance().addTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            ResponseBodyDao.getInstance().insertAll(resp);
                            SpUtil.getInstance().putInt("bidding_time_out", resp.getBidding_time_out());
                        } catch (Throwable e)
                        {
                            AdLogUtil.Log().e(TAG, "db insertAll error:" + Log.getStackTraceString(e));
                        }
                    }
                });
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor(resp.getCid() + "", DeviceUtil.getSdkVersion(),
                        AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), resp.getSlotid(),
                        resp.getAdt(), AdNetUtil.getNetworkType(), 0, resp.getCode(), costTime));
            } else
            {
                // A null body is reported as RESPONSE_ERROR, with -10000 as the result code in
                // both events.
                if (notify)
                {
                    notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(),
                            -1, -10000));
                }
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1,
                        -10000, costTime));
            }
        } catch (Throwable e)
        {
            if (notify)
            {
                notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
            }
            AdLogUtil.Log().e(TAG, "handleNetResponse error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * The callback passes notify as true only when no cache was used. Example: with a valid cache,
     * a failed refresh logs only the server result event and the caller hears nothing. startTime
     * is set after the request is built and just before it is executed.
     */
    public final void requestConfig(final ResponseBody cachedBody)
    {
        adRequest = new AdServerRequest().setSlotId(slotId).setListener(new JsonCallback<ResponseBody>(true)
        {
            @Override
            public void onRequestSuccess(int code, ResponseBody body)
            {
                handleNetResponse(body, cachedBody == null);
            }

            @Override
            public void onRequestError(TAdErrorCode code)
            {
                AdLogUtil.Log().e(TBaseAd.this.TAG, "mediation is error:" + code.toString());
                if (cachedBody == null)
                {
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(), TBaseAd.this.slotId,
                            TBaseAd.this.getAdt(), AdNetUtil.getNetworkType(), -1, code.getErrorCode()));
                    notifyAllianceError(code);
                }
                long costTime = System.currentTimeMillis() - TBaseAd.this.startTime;
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), TBaseAd.this.slotId,
                        TBaseAd.this.getAdt(), AdNetUtil.getNetworkType(), -1, code.getErrorCode(), costTime));
            }
        }).setUrl(ServerManager.getServerUrl() + "/svr/api/v1/network");
        startTime = System.currentTimeMillis();
        adRequest.netRequestPreExecute();
        EventTrack.getInstance().logEventRequestSSPServer(new TrackInfor("", DeviceUtil.getSdkVersion(), AppUtil.getVersionCode(),
                TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));
    }

    /**
     * Runs on the main thread, either from onCacheLoaded or from the network callback. The network
     * loop itself is posted again so that it runs after any work already queued on mHandler.
     * hasBiddingAd and hasNormalAd are reset here on each response.
     */
    public final void handleResponse(final ResponseBody resp)
    {
        // Runs on the main thread, either from onCacheLoaded or from the network callback. The
        // network loop itself is posted again so that it runs after any work already queued on
        // mHandler. hasBiddingAd and hasNormalAd are reset here on each response.
        AdLogUtil.Log().d(TAG, "response is " + resp.toString());
        hasBiddingAd = false;
        hasNormalAd = false;
        lastResponse = resp;
        // Copied before the posted loop, so it is set even if that loop is later dropped by
        // cancelRequest.
        waitTime = resp.getCwaittime();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                List<NetWork> network = resp.getNetwork();
                if (network != null && network.size() > 0)
                {
                    for (int i = 0; i < network.size(); i++)
                    {
                        String pmid = network.get(i).getPmid();
                        if (pmid != null)
                        {
                            // Trims in place, so the response held in lastResponse also ends up
                            // with the trimmed pmids.
                            network.get(i).setPmid(pmid.trim());
                        }
                        // type 2 marks a bidding network
                        if (network.get(i).getType() == 2)
                        {
                            hasBiddingAd = true;
                        } else
                        {
                            hasNormalAd = true;
                        }
                    }
                    // The type check comes after the networks are classified, so the flags are set
                    // even when the type is rejected.
                    if (!isAdTypeSupported(resp.getAdt()))
                    {
                        AdLogUtil.Log().d(TAG, "ad type is error");
                        notifyAllianceError(TAdErrorCode.AD_TYPE_ERROR);
                        return;
                    }
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null)
                    {
                        mAdRequestBody.getAllianceListener().onAllianceStart();
                    }
                    AdPoolLoader loader = getCurrentAd();
                    // Example: networks of type 2 and 1 with a loader go down the bidding path;
                    // the same response without a loader reaches createAds, which builds ads for
                    // both networks. A ConfigurableAdPoolLoader gets its own load config applied
                    // before bidding starts.
                    if (hasBiddingAd && loader != null)
                    {
                        if (loader instanceof ConfigurableAdPoolLoader)
                        {
                            loader.applyLoadConfig(((ConfigurableAdPoolLoader) loader).getLoadConfig());
                        }
                        loader.startBiddingLoad(mContext, activityContext, resp);
                    } else
                    {
                        // A loader that handles the normal load itself returns true, and no ads
                        // are created here.
                        if (loader != null && loader.handleNormalLoad(mContext, activityContext, resp))
                        {
                            return;
                        }
                        createAds(resp);
                    }
                    return;
                }
                // Reached when the network list is null or empty.
                AdLogUtil.Log().d(TAG, "ad is empty");
                notifyAllianceError(TAdErrorCode.AD_IS_EMPTY);
            }
        });
    }

    /**
     * Both adapters get this instance, and the body is built around them, so every notify call
     * goes through the adapters.
     */
    public final void initListeners()
    {
        allianceAdapter = new AllianceListenerAdapter(this);
        mediationAdapter = new MediationListenerAdapter(this);
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(allianceAdapter).setMediationListener(mediationAdapter)
                .build();
    }

    /**
     * Removes every callback on mHandler, not only request work: a posted startLoad, destroy,
     * cache result or response loop is dropped as well.
     */
    public final void cancelRequest()
    {
        mHandler.removeCallbacksAndMessages(null);
        if (adRequest != null)
        {
            adRequest.cancelRequest();
            adRequest = null;
        }
    }

    /**
     * Fields are nulled before clearCurrentAd, which still destroys the loader because it reads
     * currentAd directly. loading is reset only afterwards, so a load in progress is logged as
     * cancelled.
     */
    public final void destroy()
    {
        mContext = null;
        activityContext = null;
        allianceAdapter = null;
        mediationAdapter = null;
        mAdRequestBody = null;
        loaded = false;
        lastResponse = null;
        cancelRequest();
        clearCurrentAd();
        loading = false;
    }

    /**
     * Must run on the main thread; stopTimer arranges that.
     */
    public final void resetTimer()
    {
        if (scheduleTimer != null)
        {
            AdLogUtil.Log().d(TAG, "stop timer");
            scheduleTimer.resetTimerTask();
            scheduleTimer = null;
        }
    }

    /**
     * The default of 60000 is used only when there is no request body, and a schedule time of zero
     * or less starts no timer. An existing timer is reset before it is armed again with the
     * timeout callback.
     */
    public final void runTimerTask()
    {
        int scheduleTime = 60000;
        if (mAdRequestBody != null)
        {
            scheduleTime = mAdRequestBody.getScheduleTime();
        }
        if (scheduleTime > 0)
        {
            if (scheduleTimer == null)
            {
                scheduleTimer = new ScheduleTimer();
            }
            scheduleTimer.resetTimerTask();
            scheduleTimer.setTimeOutCallback(timeOutCallback);
            scheduleTimer.setScheduleTime(scheduleTime);
            scheduleTimer.runTimerTask();
            AdLogUtil.Log().d(TAG, "start timer,schedule time is " + scheduleTime);
        }
    }

    /**
     * Each call replaces currentAd with a new loader from createAdPoolLoader; the loader shares
     * the request body and gets the timer reference as it stands at this moment.
     */
    public final void initCurrentAd()
    {
        if (mAdRequestBody == null)
        {
            currentAd = null;
            return;
        }
        currentAd = createAdPoolLoader();
        if (currentAd != null)
        {
            currentAd.setRequestBody(mAdRequestBody);
            currentAd.setScheduleTimer(scheduleTimer);
        }
    }

    // returns false when the pool loader can serve the ad without a new request
    public final boolean prepareCurrentAd()
    {
        initCurrentAd();
        if (currentAd != null)
        {
            // The loader decides whether a server request is still needed.
            return currentAd.needRequest();
        }
        return true;
    }
}

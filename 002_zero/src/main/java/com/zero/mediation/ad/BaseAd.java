/*
 * Loads ads for one slot in stages and builds one typed ad per network entry in a mediation
 * response. A load runs on the main thread: startLoad checks connectivity, app id and token, and
 * config switches, lets an optional CachedAdLoader serve from its own cache, and otherwise reads
 * the slot's stored ResponseBody on a pool thread before posting the result back. A stored,
 * unexpired body is dispatched at once, and a missing one is fetched from the server. An expired
 * body is dispatched while a refresh runs whose result is only stored. Results reach callers
 * through mAdRequestBody's listeners, a TimeoutTimer bounds the load, and subclasses supply
 * createAd, onAdsLoaded and isAdTypeSupported.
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
import com.zero.mediation.listener.AllianceCallback;
import com.zero.mediation.listener.MediationCallback;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.MediaConfigSync;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.SingletonResponseBodyDao;
import com.zero.mediation.util.AdSwitchUtil;
import com.zero.mediation.util.CarrierUtil;
import com.zero.mediation.util.NetworkUtil;
import com.zero.mediation.util.TimeoutTimer;
import com.zero.mediation.request.AdServerRequest;
import com.zero.mediation.listener.TypedResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一个广告都继承自该类
 */
@SuppressWarnings("all")
public abstract class BaseAd<T extends Iad> {

    /**
     * Reused across loads: createAds clears and refills it, so subclasses receive the same list
     * object each time.
     */
    private List<T> ads = new ArrayList<T>();
    //是否活跃
    protected boolean active;
    /**
     * Bound to the main looper. loadAd, onDestroy and stopTimer post here when called off the main
     * thread, and DB results and dispatch steps are posted here too. cancelNetRequest removes
     * every pending post on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String TAG = "TBaseAd";
    protected String slotId = "";

    protected Context mContext = null;//应用的完整上下文
    protected Context context = null;//activity上下文

    protected AdServerRequest netRequest;//网络请求类

    /**
     * Set just before the mediation request is sent, and subtracted from the current time on
     * success or error. For example, a request sent at 1000 ms and answered at 1350 ms gives a 350
     * ms network time.
     */
    private long startTime = 0;//网络sspserver请求开始时间

    /**
     * Copied from the response's cwaittime in dispatchResponse; this class only stores it for
     * subclasses.
     */
    protected int cacheWaitTime = 0;//缓存保护时间
    /**
     * Created by subclasses and cleared by clearDelayHandler on every clearCurrentAd, so its
     * pending messages go with the current ad.
     */
    protected Handler delayHandler;

    /**
     * Built in the constructor by initListeners and set to null only by destroy. After that,
     * getAdProvider returns null and the notify methods do nothing.
     */
    protected TAdRequestBody mAdRequestBody;//调用者传递过来的请求体
    protected AllianceCallback allianceListener;
    protected MediationCallback mediationListener;
    /**
     * Rebuilt by initAdProvider on each load and destroyed by clearCurrentAd.
     */
    private CachedAdLoader adProvider;

    /**
     * True when the optional loader served from its own cache, or when set from outside through
     * setLoaded. It is reset to false at the start of each load and on destroy.
     */
    private boolean loaded;

    /**
     * Set before the load's checks, so the next clearCurrentAd can log a cancel event if this load
     * had not finished.
     */
    private boolean loading = false;//正在请求广告
    /**
     * The last response handed to dispatchResponse; the log methods use it and fall back to a DB
     * read when it is null.
     */
    private ResponseBody cachedResponse;//mediation返回的数据

    /**
     * Set only after the network and id checks pass, so logReqAdResponse measures from the actual
     * start of a load.
     */
    private long loadStartTime;
    /**
     * 自定义一个定时器
     */
    private TimeoutTimer timer;


    /**
     * Keeps the application context for ad creation and the caller's context separately. It also
     * builds the internal request body, so that body is non-null from construction until destroy.
     */
    protected BaseAd(Context context, String slotId) {
        this.slotId = slotId;
        mContext = context.getApplicationContext();
        this.context = context;
        AdLogUtil.Log().d(TAG, "mSlotId:=" + slotId);
        initListeners();
    }

    /**
     * Expects the main thread, which loadAd ensures. clearCurrentAd runs before loading becomes
     * true, so its cancel event is logged only for a previous load still marked loading. Each
     * early return resets loading and reports its own error code; only the network failure also
     * logs a load event carrying that code.
     */
    protected void startLoad() {

        loaded = false;
        //先对当前的广告资源进行回收
        clearCurrentAd();
        loading = true;

        if (!NetworkUtil.isNetWorkAvailable()) {
            AdLogUtil.Log().e(TAG, "net error");

            EventTrack.getInstance(). logEventLoadAd(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), TAdErrorCode.NETWORK_ERROR.getErrorCode()));
            notifyAllianceError(TAdErrorCode.NETWORK_ERROR);
            loading = false;
            return;
        }

        // Rejected before any load event is logged, so such calls do not appear in load tracking.
        if (TAdManager.getAppId() == -1 || TextUtils.isEmpty(TAdManager.getAppToken())) {
            loading = false;
            notifyAllianceError(TAdErrorCode.INVALID_AD_REQUESST);
            AdLogUtil.Log().d(TAG, "Network request is invalid, the appId or appToken must be valid");
            return;
        }

        // The load event for a started load carries 0 as its code, unlike the network-failure
        // event above.
        loadStartTime = System.currentTimeMillis();
        EventTrack.getInstance().logEventLoadAd(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0));
        AdLogUtil.Log().d(TAG, "start load ad");
        //同步下能力开关
        MediaConfigSync.syncMediaConfig();
        //如果开关被关闭了
        if (TAdManager.isSilence()) {
            AdLogUtil.Log().e(TAG, "ad is silence");
            notifyAllianceError(TAdErrorCode.MEDIATION_SILENCE);
            loading = false;
            return;
        }
        //如果能力开关被关闭了
        if (!AdSwitchUtil.isAdOpen()) {
            AdLogUtil.Log().e(TAG, "ad is close");
            notifyAllianceError(TAdErrorCode.MEDIATION_CLOSE_ERROR);
            loading = false;
            return;
        }

        // prepareAdProvider returns true when there is no loader or when the loader's
        // tryLoadFromCache returns true, and either way the mediation path runs. A false result
        // means the loader handled the load, so the method marks it loaded and not loading, with
        // no timer and no server call.
        if (prepareAdProvider()) {//如果有缓存的直接结束本次请求
            loadMediationConfig();
            // loadMediationConfig only queues a DB read, so loaded is normally still false here
            // unless setLoaded was called. The timer then bounds the whole asynchronous load.
            if (!loaded) {
                //请求开始了但是未结束开启定时器
                runTimerTask();
            }
            return;
        }
        loaded = true;
        loading = false;
    }

    /**
     * Runs startLoad on the main thread, posting it when called from another thread. A posted load
     * can still be dropped by a later cancelNetRequest, which clears every pending post on
     * mHandler.
     */
    public final void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //noinspection Convert2Lambda
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLoad();
                }
            });
        } else {
            startLoad();
        }
    }

    /**
     *  提供给具体广告的preload方法实现
     *  来设置当前的广告本次只是缓存
     */
    public final void preLoadAd() {
        // Without a request body there is nowhere to record the flag, so the preload is dropped
        // instead of running as a normal load.
        if (mAdRequestBody == null) {
            AdLogUtil.Log().d(TAG, "preLoadAd mAdRequestBody must not null");
            return;
        }
        // The flag is added to the instance's shared body, and nothing in this class removes it.
        mAdRequestBody.addFlag(13);
        loadAd();
    }
    /**
     * 分别回调用户设置的listener方法
     * @param result
     */
    private void notifyMediationLoad(int result) {
        // The result is 0 when a stored body is used and 1 when a fresh server response is used.
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
            mAdRequestBody.getMediationListener().onMediationLoad(result);
        }
    }

    /**
     * Does nothing after destroy, since mAdRequestBody is then null.
     */
    private void notifyAllianceError(TAdErrorCode code) {
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
            mAdRequestBody.getAllianceListener().onAllianceError(code);
        }
    }

    /**
     * 开始请求mediation服务器
     * 1.先检查数据库中是否有缓存的广告数据
     * 2.将调用过程记录到埋点中
     */
    private void loadMediationConfig() {
        AdLogUtil.Log().d(TAG, "start mediation load");
        EventTrack.getInstance().logEventConfigReq(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0));

        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
            mAdRequestBody.getMediationListener().onMediationStartLoad();
        }

        // The DB read runs on the pool. Any Throwable leaves body null, which handleCache treats
        // as no cache and answers with a server request.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ResponseBody body = null;

                try {
                    body = SingletonResponseBodyDao.getInstance().getAdMsgById(slotId);
                } catch (Throwable e) {
                    AdLogUtil.Log().e(TAG, "db get error mSlotId:" + slotId);
                }
                final ResponseBody cachedBody = body;
                // Posted back to mHandler so handleCache and everything after it run on the main
                // thread. This also lets cancelNetRequest drop it if the load is cleared first.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleCache(cachedBody);
                    }
                });
            }
        });
    }

    /**
     * 拿到本地的缓存数据
     * 1.已经失效了，请求网络
     * 2.没失效的走缓存加载
     * 3.没有缓存，开始联网
     * @param cachedBody
     */
    private void handleCache(ResponseBody cachedBody) {
        //首先我们获取本地缓存数据，如果没有，联网
        if (cachedBody == null) {
            AdLogUtil.Log().d(TAG, "not have cache, sync with net");
            // A null argument marks the request as serving this load, so its response is
            // dispatched and reported to listeners.
            requestNetwork(null);
        } else {//有缓存
            // An expired body is still dispatched below. The refresh gets the body as its
            // argument, so its response is only stored for a later load and its errors are not
            // reported to listeners.
            if (cachedBody.isExpires()) {//缓存失效了
                AdLogUtil.Log().d(TAG, "out of time，sync with net");
                //先联网获取数据，再次拿数据
                requestNetwork(cachedBody);
            }
            // Logged with 1 to mark a config response taken from storage, where handleNetResponse
            // logs 0 for a fresh one.
            EventTrack.getInstance().logEventConfigResponse(new TrackInfor(cachedBody.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), cachedBody.getSlotid(), cachedBody.getAdt(), AdNetUtil.getNetworkType(), 1, 0));
            //通知用户已经得到缓存数据
            notifyMediationLoad(0);
            AdLogUtil.Log().d(TAG, "get date from cache");
            //拿到缓存信息
            dispatchResponse(cachedBody);
        }
    }


    /**
     *  处理网络的返回
     * @param mediationResponse
     * @param servesCurrentLoad
     */
    private void handleNetResponse(final ResponseBody mediationResponse, boolean servesCurrentLoad) {

        try {
            // Computed first so both result events carry the same elapsed time.
            long netWorkTime = System.currentTimeMillis() - startTime;
            if (mediationResponse != null) {
                //如果请求成功
                if (mediationResponse.getCode() == 0) {
                    // When a stored body was already dispatched, a successful response is not
                    // dispatched again; it falls through to be stored below.
                    if (servesCurrentLoad) {
                        dispatchResponse(mediationResponse);

                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor(mediationResponse.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mediationResponse.getSlotid(), mediationResponse.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                        notifyMediationLoad(1);
                    }

                } else {
                    //如果失败了
                    if (servesCurrentLoad) {
                        AdLogUtil.Log().d(TAG, "mediation is error:" + mediationResponse.getMsg());
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, mediationResponse.getCode()));
                        notifyAllianceError(new TAdErrorCode(mediationResponse.getCode(), mediationResponse.getMsg()));

                    }
                }
                // A response without a slot id takes this instance's slot id, so the stored row
                // and the result event below carry it.
                if (TextUtils.isEmpty(mediationResponse.getSlotid())) {
                        mediationResponse.setSlotid(slotId);
                }
                if (mediationResponse.isNetWorkEmpty()) {
                    AdLogUtil.Log().d(TAG, "network is empty");
                }
                // Every non-null response reaches this point whatever its code. It is stamped with
                // the current time and written to the DB on the pool, and write failures are only
                // logged.
                mediationResponse.setLastLoadTime(System.currentTimeMillis());
                //缓存下来
                TranssionPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SingletonResponseBodyDao.getInstance().insertAll(mediationResponse);
                        } catch (Throwable e) {
                            AdLogUtil.Log().e(TAG, "db insertAll error:" + Log.getStackTraceString(e));
                        }
                    }
                });

                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor(mediationResponse.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), mediationResponse.getSlotid(), mediationResponse.getAdt(), AdNetUtil.getNetworkType(), 0, mediationResponse.getCode(), netWorkTime));
            } else {
                // A null response counts as a failure with code -10000 in both events. Listeners
                // hear RESPONSE_ERROR only when no stored body was dispatched.
                if (servesCurrentLoad) {
                    notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, -10000));
                }
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, -10000, netWorkTime));
            }
        } catch (Throwable e) {
            // Any exception in the steps above, including one thrown by dispatch, becomes
            // RESPONSE_ERROR for a load with no stored body. Otherwise it is only logged.
            if (servesCurrentLoad) {
                notifyAllianceError(TAdErrorCode.RESPONSE_ERROR);
            }
            AdLogUtil.Log().e(TAG, "handleNetResponse error:" + Log.getStackTraceString(e));

        }

    }

    /**
     * 开始联网服务器
     * @param cachedBody
     */
    private void requestNetwork(final ResponseBody cachedBody) {

        // Replaces netRequest so cancelNetRequest can cancel this request. For both callbacks,
        // cachedBody == null decides whether outcomes reach listeners.
        this.netRequest = new AdServerRequest()
                .setSlotId(slotId)
                .setResponseListener(new TypedResponseListener<ResponseBody>(true) {
                    protected void handleResponse(int requestId, ResponseBody mediationResponse) {

                        handleNetResponse(mediationResponse, cachedBody == null);

                    }

                    @Override
                    protected void onRequestError(TAdErrorCode mAdErrorCode) {
                        AdLogUtil.Log().d(TAG, "mediation is error:" + mAdErrorCode.toString());
                        if (cachedBody == null) {
                            EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, mAdErrorCode.getErrorCode()));
                            notifyAllianceError(mAdErrorCode);
                        }
                        // The server-result event is logged for every failed request, even a
                        // background refresh.
                        long netWorkTime = System.currentTimeMillis() - startTime;
                        EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, mAdErrorCode.getErrorCode(), netWorkTime));
                    }

                    @Override
                    protected void onRequestSuccess(int requestId, ResponseBody data) {
                        handleResponse(requestId, data);
                    }
                }).setUrl(ServerManager.getServerUrl() + "/svr/api/v1/network");
        // Set before the request starts so the timing covers the whole round trip.
        startTime = System.currentTimeMillis();
        this.netRequest.netRequestPreExecute();

        EventTrack.getInstance().logEventRequestSSPServer(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));

    }

    /**
     *  从本地或者是网络得到的数据
     *  进行广告生成
     * @param response
     */
    private void dispatchResponse(final ResponseBody response) {
        // Expects a non-null response; both callers pass one.
        AdLogUtil.Log().d(TAG, "response is " + response.toString());
        // These fields are set on the calling thread, before the posted part runs.
        cachedResponse = response;
        cacheWaitTime = response.getCwaittime();
        //直接进到主线程中构造
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checks run in order: empty network list, then unsupported ad type. Each ends the
                // load with its own error before onAllianceStart fires.
                ArrayList<NetWork> networks = response.getNetwork();
                if (networks == null || networks.size() <= 0) {
                    AdLogUtil.Log().d(TAG, "ad is empty");

                    notifyAllianceError(TAdErrorCode.AD_IS_EMPTY);
                    return;
                }

                //去除pmid首尾的空格
                for (int i = 0; i < networks.size(); i++) {
                    // Pmids are trimmed before the type check and before any loader or createAd
                    // sees them.
                    String pmid = networks.get(i).getPmid();
                    if (pmid != null) {
                        networks.get(i).setPmid(pmid.trim());
                    }
                }
                if (!isAdTypeSupported(response.getAdt())) {
                    AdLogUtil.Log().d(TAG, "ad type is error");

                    notifyAllianceError(TAdErrorCode.AD_TYPE_ERROR);
                    return;
                }

                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceStart();
                }

                // A loader that returns true from loadFromNetworks takes over ad creation, so
                // createAds and onAdsLoaded are skipped for this response.
                CachedAdLoader mAdProvider = getAdProvider();
                // 加载预加载缓存数据
                if (mAdProvider != null && mAdProvider.loadFromNetworks(mContext, context, response)) {
                    return;
                }
                // 为每个network创建广告
                createAds(response);
            }
        });
    }
    /**
     *  这里标准化listener的回调接口
     */
    private void initListeners() {
        // Each callback wraps this instance. The internal body keeps these wrappers as its
        // listeners, and setRequestBody only hands the caller's listeners to them.
        this.allianceListener = new AllianceCallback(this);
        this.mediationListener = new MediationCallback(this);
        this.mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(this.allianceListener).setMediationListener(this.mediationListener).build();
    }

    public void setRequestBody(TAdRequestBody body) {
        if (body == null) {
            return;
        }
        // Rebuilds the body and wrappers after destroy has nulled them, before copying.
        if (mAdRequestBody == null) {
            initListeners();
        }
        // Attributes are copied into the internal body instead of replacing it, so its listeners
        // stay the wrapper callbacks.
        mAdRequestBody.copyAttributes(body);
        if (allianceListener != null) {
            allianceListener.setAllianceListener(body.getAllianceListener());
        }
        if (mediationListener != null) {
            mediationListener.setMediationListener(body.getMediationListener());
        }
    }

    /**
     * The slot id is fixed by the constructor; this method only logs a warning and changes
     * nothing.
     */
    @Deprecated
    public void setId(String slotId) {
        AdLogUtil.Log().w(TAG, "not support setId method , please use construct method");
    }

    /**
     * 请求的广告类型
     * @return
     */
    public int getAdt() {
        // The default ad type is -1 and is used in tracking events; subclasses that know their
        // type override it.
        return -1;
    }

    /**
     *  取消本次请求
     */
    private void cancelNetRequest() {

        // Removes every pending post on the main handler, including queued handleCache and
        // dispatch steps, so a cancelled load cannot deliver results later.
        mHandler.removeCallbacksAndMessages(null);

        if (netRequest != null) {
            netRequest.cancelRequest();
            netRequest = null;
        }
    }

    /**
     *  清除当前的资源
     */
    protected void clearCurrentAd() {
        AdLogUtil.Log().d(TAG, "TBase ad destroy");
        // Only reset here; this class never sets it to true.
        active = false;
        // Teardown order is timer, subclass delay handler, loader, then the server request and
        // pending posts.
        stopTimer();
        clearDelayHandler();
        if (adProvider != null) {
            adProvider.destroy();
        }
        adProvider = null;
        cancelNetRequest();

        // loading is still true only if a load was in progress, so a cancel event marks an
        // interrupted load.
        if (loading) {
            AdLogUtil.Log().d(TAG, "cancel request ad ");
            EventTrack.getInstance().logEventCancelReq(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(),  TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(),AdNetUtil.getNetworkType(), 0));
        }
    }

    public boolean canShow() {
        // Goes through getAdProvider, so it is false when there is no loader and after destroy.
        CachedAdLoader adProvider = getAdProvider();
        return adProvider != null && adProvider.canShow();
    }

    /**
     * Like loadAd, runs destroy on the main thread, posting it when needed.
     */
    public void onDestroy() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //noinspection Convert2Lambda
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

    private void destroy() {
        // mAdRequestBody is nulled before clearCurrentAd, so any work still running afterwards
        // finds no listeners to notify.
        mContext = null;
        context = null;
        allianceListener = null;
        mediationListener = null;
        mAdRequestBody = null;
        loaded = false;
        cachedResponse = null;
        cancelNetRequest();
        // loading is reset only after clearCurrentAd, so an unfinished load still logs its cancel
        // event.
        clearCurrentAd();
        loading = false;
    }


    /**
     *  关闭定时器
     */
    public void stopTimer() {
        // On the main thread the timer is released at once. From another thread the release is
        // posted and happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseTimer();
        } else {
            //noinspection Convert2Lambda
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseTimer();
                }
            });
        }
    }

    private void releaseTimer() {
        if (timer != null) {
            AdLogUtil.Log().d(TAG, "stop timer");
            timer.resetTimerTask();
            timer = null;
        }

    }

    /**
     * 启动定时器
     */
    private void runTimerTask() {
        // The 60000 ms default applies only when the body is null; otherwise the body's schedule
        // time is used. A value of 0 or less arms no timer, so a getScheduleTime of 0 leaves the
        // load unbounded.
        int ms = 60 * 1000;
        if (mAdRequestBody != null) {
            ms = mAdRequestBody.getScheduleTime();
        }

        if (ms > 0) {
            // Reuses the timer made in initAdProvider when a loader exists, so arming it here arms
            // the same timer the loader holds. Without a loader, a new timer is made.
            if (timer == null) {
                timer = new TimeoutTimer();
            }
            timer.resetTimerTask();
            timer.setListener(timeoutListener);
            timer.setScheduleTime(ms);
            timer.runTimerTask();
            AdLogUtil.Log().d(TAG, "start timer,schedule time is " + ms);
        }
    }

    /**
     * When the timer expires, clearCurrentAd tears the load down, cancelling the server request
     * and pending posts, and then MEDIAITON_TIME_OUT_ERROR is reported. mAdRequestBody survives
     * clearCurrentAd, so the listener is still reachable unless the ad was destroyed.
     */
    private TimeoutTimer.TimeoutListener timeoutListener = new TimeoutTimer.TimeoutListener() {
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
     * Builds per-network tracking info from the response and this instance's slot id.
     */
    protected TrackInfor createNetWorkTrackInfor(NetWork network, ResponseBody mediationResponse) {
        return new TrackInfor(mediationResponse.getCid() + "", TAdManager.getAppToken(), mediationResponse.getRid(), network.getId(), TAdManager.getAppId(), slotId, network.getPmid(), 1, mediationResponse.getAdt(), DeviceInfo.getGAId(), CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    /**
     * Builds the same record as createNetWorkTrackInfor, but takes the slot id as an argument so
     * it can be used without a BaseAd instance.
     */
    public static TrackInfor createTrackInfor(NetWork network, ResponseBody mediationResponse, String slotId) {
        return new TrackInfor(mediationResponse.getCid() + "", TAdManager.getAppToken(), mediationResponse.getRid(), network.getId(), TAdManager.getAppId(), slotId, network.getPmid(), 1, mediationResponse.getAdt(), DeviceInfo.getGAId(), CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), AdNetUtil.getNetworkType());
    }

    /**
     * Also called from clearCurrentAd on every load and teardown, so messages a subclass queued on
     * delayHandler do not outlive the current ad.
     */
    protected void clearDelayHandler() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    /**
     * 根据返回的network创建广告，子类可以重写
     */
    protected void createAds(ResponseBody response) {
        // Networks whose createAd returns null are skipped. onAdsLoaded is still called when none
        // remain, so subclasses receive an empty list in that case.
        ads.clear();
        ArrayList<NetWork> networks = response.getNetwork();
        if (networks != null && networks.size() > 0) {
            for (NetWork network : networks) {
                T ad = createAd(mContext, response, network);
                if (ad != null) {
                    ads.add(ad);
                }
            }
        }
        onAdsLoaded(ads);
    }

    /**
     * Called once per network entry with the application context; a null result skips that
     * network.
     */
    protected abstract T createAd(Context mContext, ResponseBody response, NetWork network);

    /**
     * Receives the shared ads list after every createAds call.
     */
    protected abstract void onAdsLoaded(List<T> ads);

    /**
     * Checked against the response's adt after the empty-network check; false ends the load with
     * AD_TYPE_ERROR.
     */
    protected abstract boolean isAdTypeSupported(int adType);

    /**
     * The default of null means no loader, so every load goes through the mediation path.
     */
    protected CachedAdLoader createAdProvider() {
        return null;
    }

    /**
     * 创建并初始化带有缓存策略的adProvider
     */
    private final void initAdProvider() {
        // After destroy no loader is made, so getAdProvider and canShow report nothing.
        if (mAdRequestBody == null) {
            adProvider = null;
            return;
        }
        // The loader receives the internal body, whose listeners are the wrapper callbacks.
        adProvider = createAdProvider();
        if (adProvider != null) {
            adProvider.setRequestBody(mAdRequestBody);
            // clearCurrentAd has released the old timer, so the one runTimerTask arms is made here.
            timer = new TimeoutTimer();
            adProvider.setTimer(timer);
        }
    }

    /**
     * Returns null after destroy even if a loader reference were still held.
     */
    protected final CachedAdLoader getAdProvider() {
        if (mAdRequestBody == null) {
            return null;
        }
        return adProvider;
    }

    /**
     *  如果具备缓存策略
     *  adProvider
     *  否则不生成
     * @return
     */
    private boolean prepareAdProvider() {
        initAdProvider();
        // true means continue with the mediation path; false means the loader served the load from
        // its cache.
        return adProvider != null ? adProvider.tryLoadFromCache() : true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Lets outside code change the flag that startLoad sets and checks before arming the timer.
     */
    public void setLoaded(boolean mLoaded) {
        loaded = mLoaded;
    }

    public void setLoading(boolean mLoading) {
        loading = mLoading;
    }

    public void logReqAdResponse(final int resultCode) {
        // Elapsed time since loadStartTime; a load started at 5000 ms and reported at 7200 ms
        // gives 2200.
        final long time = System.currentTimeMillis() - loadStartTime;
        // Without a dispatched response, the cid comes from the stored DB row read on the pool. If
        // no row exists, the event is dropped.
        if (cachedResponse == null) {

            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    ResponseBody body = SingletonResponseBodyDao.getInstance().getAdMsgById(slotId);
                    if (body != null) {
                        EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0, resultCode, time));

                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(cachedResponse.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), cachedResponse.getSlotid(), getAdt(), AdNetUtil.getNetworkType(), 0, resultCode, time));

        }

    }

    public void logReqAdUse() {
        // Same fallback as logReqAdResponse: a DB read on the pool when nothing was dispatched,
        // and no event when no row exists.
        if (cachedResponse == null) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    ResponseBody body = SingletonResponseBodyDao.getInstance().getAdMsgById(slotId);
                    if (body != null) {
                        EventTrack.getInstance().logEventUseAd(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventUseAd(new TrackInfor(cachedResponse.getCid() + "", CarrierUtil.getSdkVersion(), AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), cachedResponse.getSlotid(), getAdt(), AdNetUtil.getNetworkType(), 0, 0));
        }


    }
}

/*
 * Keeps a server-supplied control config both in shared preferences (raw JSON plus last request
 * time) and in static memory, and refreshes it once the stored request time is more than six hours
 * old. init loads the stored JSON, then either requests a new copy or, if it is still fresh,
 * starts SupplementAd preloading. It then registers a connectivity receiver that repeats the same
 * check whenever the network comes back. A successful, changed response stores the JSON and time,
 * clears the parsed object so getCloudControlConfig reparses it, and starts preloading; the
 * requesting flag stops overlapping requests.
 */
package com.zero.mediation.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.CloudControlConfig;
import com.zero.mediation.http.callback.CommonResponseListener;
import com.zero.mediation.http.request.MediaConfigRequest;

public class CloudControlConfigSync {

    /**
     * Set just before a request is sent and cleared in both callbacks, so only one request is in
     * flight at a time.
     */
    public static boolean requesting = false;
    /**
     * Parsed config; null until first loaded, and reset to null after a new response so the next
     * read reparses storage.
     */
    public static CloudControlConfig cloudConfig;
    /**
     * Raw JSON last read from storage, compared with a response to skip unchanged results.
     */
    public static String cloudConfigJson;

    /**
     * Kept so that repeated calls register the receiver only once.
     */
    public static BroadcastReceiver networkReceiver;

    static final class MonitorReceiver extends BroadcastReceiver {

        public MonitorReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Runs the same expiry decision as init each time connectivity changes and a network
            // is available.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                AdLogUtil.Log().d("CloudControlConfigSync", "receive Network changed");
                if (NetUtil.checkNetworkState()) {
                    AdLogUtil.Log().d("CloudControlConfigSync", "receive Network connected...");

                    if (isExpires()) {
                        AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is expired,send request...");
                        requestCloudControlConfig();
                    } else {
                        AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is not expired,try to download supplement ad");
                        SupplementAd.preloadSupplementAd();
                    }
                }

            }

        }
    }

    public static void registerNetworkReceiver() {
        // On API levels below 24 no receiver is registered, so refreshes then happen only through
        // init or direct calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkReceiver == null) {
                networkReceiver = new MonitorReceiver();
                CoreUtil.getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                AdLogUtil.Log().d("CloudControlConfigSync", "register Network broadcast...");
            }
        }
    }

    /**
     * 每6小时执行一次请求
     */
    public static boolean isExpires() {
        // A missing time defaults to 0, so on first run the interval is huge and the config counts
        // as expired.
        long cloudControlRequestTime = SpUtil.getInstance().getLong("cloudControlRequestTime", 0L);
        long interval = System.currentTimeMillis() - cloudControlRequestTime;
        // The limit is 21,600,000 ms; a request at time T checked at T+7h gives 25,200,000, which
        // is greater, so it returns true.
        if (interval > 6 * 60 * 60 * 1000) {
            return true;
        }

        return false;
    }

    public static void init() {
        AdLogUtil.Log().d("CloudControlConfigSync", "init Cloud Control config sync");

        //加载本地控制表数据
        loadConfigFromStorage();

        // 本地控制表是否存在
        if (!TextUtils.isEmpty(cloudConfigJson)) {
            AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is exist on storage");
            if (isExpires()) {
                AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is expired,send request...");
                requestCloudControlConfig();
            } else {
                AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is not expired,try to download supplement ad");
                SupplementAd.preloadSupplementAd();
            }

        }else {
            AdLogUtil.Log().d("CloudControlConfigSync", "cloud config is not exist on storage");
            // With nothing stored, a request is sent whatever the stored time says.
            requestCloudControlConfig();
        }

        registerNetworkReceiver();

    }

    // 加载本地控制表
    public static void loadConfigFromStorage() {
        cloudConfigJson = SpUtil.getInstance().getString("cloudControlConfig");
        if (!TextUtils.isEmpty(cloudConfigJson)) {
            try {
                // On a parse failure the exception is logged and cloudConfig keeps its previous
                // value, null at startup.
                cloudConfig = Tson.fromJson(cloudConfigJson, CloudControlConfig.class);
            } catch (Exception e) {
                AdLogUtil.Log().w("CloudControlConfigSync", Log.getStackTraceString(e));
            }
        }
    }

    public static CloudControlConfig getCloudControlConfig() {
        // Lazily reparses storage, which is how a new response reaches callers after
        // setConfig(null).
        if (cloudConfig == null) {
            loadConfigFromStorage();
        }

        // Copies these tuning values into EventTrack static fields on every call, so they follow
        // whichever config was last read.
        if (cloudConfig != null && cloudConfig.data != null) {
            EventTrack.BIDDING_TIME = cloudConfig.data.biddingWaitTime;
            EventTrack.PRELOAD_LOGIC = cloudConfig.data.preloadLogic;
            EventTrack.PARALLEL_REQUEST_COUNT = cloudConfig.data.parallelRequestCount;
            EventTrack.PARALLEL_REQUEST_INTERVAL = cloudConfig.data.adRequestTimeInterval;
        }

        return cloudConfig;
    }


    public static void saveConfig(CloudControlConfig config) {
        if (config != null) {
            // A null config is ignored; SupplementAd uses this to persist the isAdReady flag.
            SpUtil.getInstance().putString("cloudControlConfig", Tson.toJson(config));
        }
    }

    // 请求控制表结果
    public static void requestCloudControlConfig() {

        // Returns without sending when offline or while another request is running.
        if (!NetUtil.checkNetworkState() || requesting) {
            AdLogUtil.Log().d("CloudControlConfigSync", "network error or requesting");
            return;
        }

        requesting = true;
        AdLogUtil.Log().d("CloudControlConfigSync", "send cloud control request");
        new MediaConfigRequest().setListener(new CommonResponseListener<String>() {
            @Override
            public void onRequestSuccess(int code, String result) {
                requesting = false;
                if (!TextUtils.isEmpty(result)) {
                    // A response equal to the stored JSON is neither written nor timestamped.
                    if (!TextUtils.equals(result, cloudConfigJson)) {
                        AdLogUtil.Log().d("CloudControlConfigSync", "CloudControl is+" + result.toString());
                        SpUtil.getInstance().putLong("cloudControlRequestTime",
                                System.currentTimeMillis());
                        SpUtil.getInstance().putString("cloudControlConfig", result);

                        // Drops the parsed copy so preloading reads the new JSON, whose isAdReady
                        // value decides whether images are fetched.
                        setConfig(null);
                        SupplementAd.preloadSupplementAd();
                    }
                }
            }

            @Override
            public void onRequestError(TAdErrorCode error) {
                requesting = false;
                // Errors also record the time, so the next attempt waits a full six hours instead
                // of firing on every connectivity change.
                SpUtil.getInstance().putLong("cloudControlRequestTime",
                        System.currentTimeMillis());
                AdLogUtil.Log().e("CloudControlConfigSync", "error msg " + (error != null ? error.getErrorMessage() : ""));
            }
        }).setUrl("https://config-sync.example/sync/get").netRequestPreExecute();

    }

    public static CloudControlConfig setConfig(CloudControlConfig config) {
        cloudConfig = config;
        return config;
    }

}

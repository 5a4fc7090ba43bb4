/*
 * Keeps the ad slot configuration available locally through a process-wide instance. start
 * registers a connectivity receiver once and calls requestConfig, which also runs whenever the
 * watcher reports a reconnection. requestConfig checks on a pool thread whether local data is
 * empty, then on the main thread either loads the bundled asset config or ends the fetch. The
 * volatile fetching flag spans these thread hops: it is set when a fetch begins and cleared on the
 * main thread or in the asset load's finally, so overlapping calls return early.
 */
package com.zero.mediation.server;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.util.IOUtil;
import com.transsion.json.Tson;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.receive.NetworkBroadcastReceive;
import com.zero.mediation.util.AppUtil;
import com.zero.mediation.util.CrypteUtil;
import com.zero.mediation.util.MitNetUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位数据服务
 *
 */
public class ConfigDataServer {

    public static ConfigDataServer sInstance;
    /**
     * Also written by AppConfigResponseListener, which either clears it or hands it over to
     * loadLocalConfigData.
     */
    public volatile boolean fetching = false;
    private NetworkBroadcastReceive networkReceiver;

    // 网络恢复连接时重新拉取配置
    public NetworkBroadcastReceive.NetworkStateWatcher watcher = new NetworkBroadcastReceive.NetworkStateWatcher() {
        @Override
        public void onChange(boolean connected) {
            if (connected) {
                requestConfig();
            }
        }
    };

    public static ConfigDataServer getInstance() {

        if (sInstance == null) {
            synchronized (ConfigDataServer.class) {
                if (sInstance == null) {
                    sInstance = new ConfigDataServer();
                }
            }
        }
        return sInstance;
    }

    public void start() {
        // The null check keeps repeated start calls from registering a second receiver; the fetch
        // still runs on each call.
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceive(watcher);
            CoreUtil.getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        requestConfig();
    }

    public final void requestConfig() {
        // A fetch already in progress, including a pending asset load, turns this call into a
        // no-op rather than queueing another.
        if (fetching) {
            return;
        }
        fetching = true;

        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                //1.是否到配置时间,是否本地数据为空
                boolean timeReach = isTimeReached();
                // Computed on the pool thread because it may query the database; only the result
                // is captured for the main-thread step.
                final boolean emptyData = isLocalDataEmpty();

                AdLogUtil.Log().d("ConfigDataServer", "emptyData:" + emptyData + ",timeReach:" + timeReach);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MitNetUtil.isNetWorkAvailable();
                        if (emptyData) {
                            //本地数据为空时加载assets中的配置json文件
                            loadLocalConfigData();
                        } else {//本地有缓存数据
                            fetching = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * 数据库是否为空
     */
    public final boolean isLocalDataEmpty() {
        boolean isEmpty;
        // In this mode a preference flag replaces the database query. It defaults to true, so data
        // counts as empty until a config load has written false.
        if (AppUtil.enabled) {
            isEmpty = SpUtil.getInstance().getBoolean("empty_data", true);
        } else {
            isEmpty = !ResponseBodyDaoImp.getInstance().hasValue();
        }

        return isEmpty;
    }

    public final boolean isTimeReached() {
        // Returns false in every case.
        return false;
    }

    /**
     * 加载assets下的“ssp_mediation.json”配置
     */
    public final void loadLocalConfigData() {
        AdLogUtil.Log().d("ConfigDataServer", "start load local config data ...");
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                InputStream ajsonStream = null;
                try {
                    StringBuilder builder = new StringBuilder();
                    ajsonStream = CoreUtil.getContext().getAssets().open("ssp_mediation.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ajsonStream));
                    String line = "";
                    // readLine drops line breaks, so the file's lines are joined without
                    // separators before decryption.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String json = builder.toString();

                    json = CrypteUtil.decrypt(json, "YOUR_CONFIG_KEY");

                    AdLogUtil.Log().i("ConfigDataServer", "json string == " + json);

                    // An empty decrypted string skips parsing, and the finally block only clears
                    // fetching.
                    if (json.length() > 0) {
                        JSONArray jsonArray = new JSONArray(json);
                        List<ResponseBody> responseBodies = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String str = object.toString();
                            AdLogUtil.Log().e("ConfigDataServer","str:" + str);
                            ResponseBody responseBody = Tson.fromJson(str, ResponseBody.class);
                            // Each entry gets a fresh random id with its slot id appended; for
                            // example, slot 123 yields a random UUID followed by _123. Its offdur
                            // is set to zero.
                            String rid = UUID.randomUUID().toString() + "_" + responseBody.getSlotid();
                            responseBody.setRid(rid);
                            responseBody.setOffdur(0);

                            responseBodies.add(responseBody);

                            // Entries are inserted one at a time, so a parse error partway through
                            // leaves the earlier ones stored while empty_data stays unset.
                            ResponseBodyDaoImp.getInstance()
                                    .insertAll(responseBody);
                        }

                        if (responseBodies.size() > 0) {
                            if (AppUtil.enabled) {
                                SpUtil.getInstance().putBoolean("empty_data", false);
                            }
                        }
                    }

                } catch (Throwable e) {
                    AdLogUtil.Log().e("ConfigDataServer", "no ssp mediation config file");
                    AdLogUtil.Log().e("ConfigDataServer","exception:" + Log.getStackTraceString(e));
                } finally {
                    IOUtil.closeQuietly(ajsonStream);
                    // Runs whether or not the asset load succeeded, so a missing or unreadable
                    // file still ends the fetch.
                    fetching = false;
                }
            }
        });
    }
}

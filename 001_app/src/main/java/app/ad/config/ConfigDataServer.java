/*
 * Fills the ad mediation config store from an encrypted bundled asset when the store is empty.
 * loadConfig checks for emptiness on a pool thread, then posts to the main thread, which either
 * starts loadLocalConfig or clears isLoading. loadLocalConfig reads, decrypts and parses a JSON
 * array into ResponseBody records and inserts each one. isLoading stays set across both tasks, so
 * only one load runs at a time. DeviceFlags.spEnabled decides whether emptiness comes from a
 * preference flag or from the DAO, and watcher triggers a load when connectivity returns.
 */
package app.ad.config;

import ad.bidding.GuardedResponseBodyDao;
import app.ad.util.CryptoUtil;
import app.ad.util.DeviceFlags;
import app.ad.util.NetworkUtil;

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
import com.zero.mediation.receive.NetworkBroadcastReceive;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class ConfigDataServer {

    public static ConfigDataServer sInstance;

    /**
     * The second null check inside the synchronized block stops two threads that both saw null
     * from each building an instance.
     */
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

    /**
     * Guards against overlapping loads. Set here and cleared either on the main thread (store
     * already has data) or in loadLocalConfig's finally. Volatile so every thread sees the latest
     * value; loadConfig is synchronized so its check and set happen together.
     */
    public volatile boolean isLoading = false;

    // reload the config once the network comes back
    public NetworkBroadcastReceive.NetworkChangeListener watcher = new NetworkBroadcastReceive.NetworkChangeListener() {
        @Override
        public void onChange(boolean connected) {
            // A disconnect does nothing, and a reconnect during a running load is dropped by
            // loadConfig's isLoading guard.
            if (connected) {
                loadConfig();
            }
        }
    };

    public void start() {
        loadConfig();
    }

    /**
     * Checks the stored config and loads the local one when it is empty.
     */
    public final synchronized void loadConfig() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The store is queried on the pool thread, and the results are captured as final locals so
        // the main-thread runnable can read them.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final boolean timeReach = isTimeReached();
                //查询数据库是否为空
                final boolean emptyData = isEmptyData();
                AdLogUtil.Log().d("ConfigDataServer", "emptyData:" + emptyData + ",timeReach:" + timeReach);
                // isLoading stays true until this posted runnable runs, so any loadConfig call
                // made before then returns early.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtil.isNetWorkAvailable();
                        if (emptyData) {      // load local ssp_mediation config
                            loadLocalConfig();
                        } else {
                            // Nothing will load, so the flag is released here; on the other
                            // branch, loadLocalConfig's finally releases it.
                            isLoading = false;
                        }
                    }
                });
            }
        });
    }

    // empty data
    public final boolean isEmptyData() {
        // In SP mode, "empty_data" defaults to true when it was never written, so the store counts
        // as empty until loadLocalConfig writes false.
        if (DeviceFlags.spEnabled) {
            return SpUtil.getInstance().getBoolean("empty_data", true);
        } else {
            return !GuardedResponseBodyDao.getInstance().hasValue();
        }
    }

    /**
     * Always false, and loadConfig only logs the result.
     */
    public final boolean isTimeReached() {
        return false;
    }

    /**
     * Load local config to db.
     */
    public final void loadLocalConfig() {
        AdLogUtil.Log().d("ConfigDataServer", "start load local config data ...");
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Lines are appended without separators, so the text that gets decrypted is the
                // asset with its line breaks removed.
                StringBuilder sb = new StringBuilder();
                InputStream is = null;
                try {
                    is = CoreUtil.getContext().getAssets().open("ssp_mediation.json");
                    String str;
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                    }
                    String repStr = CryptoUtil.decrypt(sb.toString(), "YOUR_16_CHAR_KEY");
                    AdLogUtil.Log().i("ConfigDataServer", "json string == " + repStr);
                    // An empty decryption result skips parsing and leaves the store and the flag
                    // unchanged.
                    if (repStr.length() > 0) {
                        JSONArray jarr = new JSONArray(repStr);
                        List<ResponseBody> configList = new ArrayList<>(jarr.length());
                        for (int i = 0; i < jarr.length(); i++) {
                            str = jarr.getJSONObject(i).toString();
                            AdLogUtil.Log().e("ConfigDataServer", "str:" + str);
                            final ResponseBody config = Tson.fromJson(str, ResponseBody.class);
                            // The rid is a random UUID plus "_" plus the slot id, so rids differ
                            // between loads even for the same slot; offdur is forced to 0.
                            config.setRid(UUID.randomUUID().toString() + "_" + config.getSlotid());
                            config.setOffdur(0);
                            configList.add(config);
                            // Each record is inserted as soon as it is parsed, so a failure
                            // partway through the array keeps the earlier records and loses the
                            // later ones, and empty_data stays true.
                            GuardedResponseBodyDao.getInstance().insertAll(config);
                        }
                        // configList is used only for this count; in DAO mode the inserted rows
                        // themselves make isEmptyData false.
                        if (configList.size() > 0 && DeviceFlags.spEnabled) {
                            SpUtil.getInstance().putBoolean("empty_data", false);
                        }
                    }
                } catch (Throwable t) {
                    // Any Throwable from opening, decrypting or parsing lands here and is only
                    // logged, not rethrown.
                    AdLogUtil.Log().e("ConfigDataServer", "no ssp mediation config file");
                    AdLogUtil.Log().e("ConfigDataServer", "exception:" + Log.getStackTraceString(t));
                } finally {
                    // is may still be null if open failed. Clearing isLoading here lets a later
                    // loadConfig retry.
                    IOUtil.closeQuietly(is);
                    isLoading = false;
                }
            }
        });
    }
}

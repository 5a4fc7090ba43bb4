/*
 * Keeps the ad mediation configuration table filled at startup and again when the network comes
 * back. refreshConfig checks on a pool thread whether stored data is missing, then moves to the
 * main looper to decide what to do. Only when the data is empty does loadLocalConfig read the
 * bundled hippo.json asset, decrypt it with CipherUtil, turn each JSON object into a ResponseBody
 * and insert it. The loading flag covers this whole chain, from refreshConfig until the local load
 * finishes or is skipped, so a refresh that overlaps a running one is dropped rather than queued.
 */
package com.zero.mediation.config;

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
import com.zero.mediation.db.SingletonResponseBodyDao;
import com.zero.mediation.receive.NetworkBroadcastReceive;
import com.zero.mediation.util.CipherUtil;
import com.zero.mediation.util.NetworkUtil;
import com.zero.mediation.util.SystemUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigDataServer {

    /**
     * Created lazily by getInstance with a double-checked lock on the class object; the private
     * constructor does no work, and loading begins only when start is called.
     */
    private static ConfigDataServer instance = null;

    /**
     * Set when a refresh begins and cleared only when it ends: in the main-thread else branch when
     * data exists, or in loadLocalConfig's finally block. While it is true, refreshConfig returns
     * at once, so a refresh requested during a load is lost, not deferred.
     */
    private boolean loading = false;

    public static ConfigDataServer getInstance() {
        if (instance == null) {
            synchronized (ConfigDataServer.class) {
                if (instance == null) {
                    instance = new ConfigDataServer();
                }
            }
        }
        return instance;
    }

    private ConfigDataServer() {
    }

    public void start() { // 服务启动加载
        refreshConfig();
    }

    private void refreshConfig() { // 加载广告配置文件

        if (loading) {
            return;
        }
        loading = true;
        // Both checks read storage, so they run on a pool thread, and the decision is then posted
        // to the main looper.
        TranssionPoolManager.getInstance().addTask(new Runnable() {// 异步检查配置数据
            @Override
            public void run() {
                // Both results are computed before the post and captured as finals for the
                // main-thread runnable; timeReach is only logged here and plays no part in the
                // decision.
                final boolean timeReach = isTimeReached();

                final boolean emptyData = isDataEmpty();

                AdLogUtil.Log().d("ConfigDataServer", "emptyData:" + emptyData + ",timeReach:" + timeReach);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetWorkAvailable()) { // 有网络
                        }

                        if (emptyData) { // 如果数据为空,本地配置读取兜底
                            loadLocalConfig();
                        } else {
                            // Data is already present, so there is nothing to load; the refresh
                            // ends here and the flag is released.
                            loading = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs refreshConfig again whenever a change reports the network as available; the loading
     * guard absorbs repeated events that arrive while a refresh is running.
     */
    private NetworkBroadcastReceive.NetworkChangeListener networkListener = new NetworkBroadcastReceive.NetworkChangeListener(){ // 监听网络变化

        @Override
        public void onChange(boolean isNetworkAvailable) {
            if (isNetworkAvailable) {
                refreshConfig();
            }
        }
    };

    /**
     * On the forced edition path the stored empty_data boolean decides, and it counts as true
     * until loadLocalConfig writes false; otherwise emptiness is the negation of hasValue on the
     * table.
     */
    private boolean isDataEmpty() {
        if (SystemUtil.goEditionForced) { // go版
            return SpUtil.getInstance().getBoolean("empty_data", true);
        }
        return ! SingletonResponseBodyDao.getInstance().hasValue(); // 数据库为空
    }

    private boolean isTimeReached() { // 定时检查, 当前始终返回false
        return false;
    }

    /**
     * 读取Asset中的广告配置信息
     */
    private void loadLocalConfig()
    {

        AdLogUtil.Log().d("ConfigDataServer", "start load local config data ...");

        // Reading the asset and writing the database run on the pool, not the main thread; the
        // finally block clears loading however the task ends.
        TranssionPoolManager.getInstance().addTask(new Runnable()
        {
            @Override
            public void run()
            {

                StringBuilder jsonString = new StringBuilder();

                InputStream asset = null;

                try {

                    asset = CoreUtil.getContext().getAssets().open("hippo.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(asset));

                    String text;
                    // readLine drops the line breaks, so all lines are joined into one string
                    // before decryption.
                    while ((text = reader.readLine()) != null)
                    {
                        jsonString.append(text);
                    }

                    // 解密
                    String decryptStr = CipherUtil.decrypt(jsonString.toString(), "YOUR_16_BYTE_KEY");

                    AdLogUtil.Log().i("ConfigDataServer", "json string == " + decryptStr);

                    // An empty decrypted string skips parsing and inserts nothing; a null result
                    // or malformed JSON throws and lands in the catch.
                    if (decryptStr.length() > 0) {
                        JSONArray jsonArray = new JSONArray(decryptStr);

                        List<ResponseBody> list = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i ++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            String str = object.toString();

                            AdLogUtil.Log().e("ConfigDataServer", "str:" + str);

                            ResponseBody body = Tson.fromJson(str, ResponseBody.class);

                            // Each row gets a fresh rid made of a random UUID joined to the slot
                            // id by an underscore, so slotid "s1" yields "<uuid>_s1".
                            body.setRid(UUID.randomUUID().toString() + "_" + body.getSlotid());

                            // offdur is reset to 0 for every row loaded from the asset, whatever
                            // value the file held.
                            body.setOffdur(0);

                            list.add(body);

                            // Rows are inserted one at a time inside the loop, so an exception on
                            // a later element leaves the earlier rows already stored.
                            SingletonResponseBodyDao.getInstance().insertAll(body);
                        }

                        // The empty_data flag is set to false only on the forced edition path and
                        // only when at least one row was parsed.
                        if (list != null && list.size() > 0 && SystemUtil.goEditionForced) { // go版标记数据已加载

                            SpUtil.getInstance().putBoolean("empty_data", false);
                        }
                    }
                } catch (Throwable e)
                {
                    // Catching Throwable covers a missing asset, a decryption failure, bad JSON
                    // and database errors alike; each is only logged.
                    AdLogUtil.Log().e("ConfigDataServer", "no ssp mediation config file");

                    AdLogUtil.Log().e("ConfigDataServer", "exception:" + Log.getStackTraceString(e));
                } finally {

                    IOUtil.closeQuietly(asset);

                    loading = false;
                }
            }
        });
    }
}

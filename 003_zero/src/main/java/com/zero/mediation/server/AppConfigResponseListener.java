/*
 * Handles the slot config response for ConfigDataServer. Valid entries are stamped with the load
 * time and written to the database. When nothing usable arrives while local data is empty, it
 * falls back to the bundled asset config. Both server and emptyData must be set before the request
 * completes, since both result paths dereference server. Either way a response event is tracked
 * with the response or error code, and the server's fetching flag is either cleared or handed over
 * to the asset load.
 */
package com.zero.mediation.server;

import android.text.TextUtils;

import com.transsion.core.utils.AppUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.AppResponseBody;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.http.callback.CommonResponseListener;
import com.zero.mediation.util.DeviceUtil;

import java.util.Iterator;

public class AppConfigResponseListener extends CommonResponseListener<AppResponseBody> {
    public boolean emptyData;
    public ConfigDataServer server;

    @Override
    public void onRequestError(TAdErrorCode code) {
        // With no local data there is nothing to serve, so the asset load runs and clears fetching
        // in its own finally; otherwise fetching is cleared here.
        if (emptyData) {
            server.loadLocalConfigData();
        } else {
            server.fetching = false;
        }

        EventTrack.getInstance().logEventReqAllResponse(new TrackInfor(
                DeviceUtil.getSdkVersion(),
                AppUtil.getVersionCode(),
                TAdManager.getAppToken(),
                TAdManager.getAppId(),
                "",
                0,
                AdNetUtil.getNetworkType(),
                code.getErrorCode()
        ));
    }

    @Override
    public void onRequestSuccess(int statusCode,AppResponseBody responseBody) {

        long now = System.currentTimeMillis();
        boolean hasData = false;

        server.fetching = false;

        try {
            if (responseBody != null) {
                if (responseBody.getData() != null && responseBody.getData().size() > 0) {
                    // The update cycle and time are saved before filtering, so they are stored
                    // even if every entry is then dropped.
                    SpUtil.getInstance().putInt("update_cycle", responseBody.getOffline());
                    SpUtil.getInstance().putLong("update_time", System.currentTimeMillis());

                    Iterator<ResponseBody> iterator = responseBody.getData().iterator();
                    while (iterator.hasNext()) {
                        ResponseBody next = iterator.next();

                        // Keeps only non-null entries with code 0 and a non-empty slot id. For
                        // example, from three entries with codes 0, 1 and 0, where the last has an
                        // empty slot id, only the first is stored.
                        if (next == null ||
                                !(next.getCode() == 0 &&
                                        !TextUtils.isEmpty(next.getSlotid()))) {
                            iterator.remove();
                            continue;
                        }

                        next.setLastLoadTime(now);
                    }

                    if (responseBody.getData().size() > 0) {
                        hasData = true;

                        ResponseBody[] responseBodys = new ResponseBody[responseBody.getData().size()];
                        responseBody.getData().toArray(responseBodys);
                        ResponseBodyDaoImp.getInstance()
                                .insertAll(responseBodys);
                        // The empty_data flag is written only in this mode because
                        // isLocalDataEmpty reads it only then.
                        if (com.zero.mediation.util.AppUtil.enabled) {
                            SpUtil.getInstance().putBoolean("empty_data", false);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A database failure counts as no data, so the asset fallback below can still run.
            hasData = false;
            AdLogUtil.Log().e("ConfigDataServer", "net db insert error:" + e.getMessage());
        }

        if (!hasData && emptyData) {
            // fetching is set back to true so requestConfig calls are refused until the asset
            // load's finally clears it.
            server.fetching = true;
            server.loadLocalConfigData();
        }

        EventTrack.getInstance().logEventReqAllResponse(new TrackInfor(
                DeviceUtil.getSdkVersion(),
                AppUtil.getVersionCode(),
                TAdManager.getAppToken(),
                TAdManager.getAppId(),
                "",
                0,
                AdNetUtil.getNetworkType(),
                responseBody != null ? responseBody.getCode() : TAdErrorCode.RESPONSE_ERROR.getErrorCode()
        ));
    }
}

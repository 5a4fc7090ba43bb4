/*
 * Fetches the remote media configuration when the network is up and the stored refresh interval
 * has passed, then saves its values into shared preferences and reruns SDK start-up.
 * syncMediaConfig checks connectivity, asks isExpires whether the interval is over, and sends a
 * request to the URL built by buildMediaConfigUrl. The response handlers write the load time and
 * the interval back, so what the server or the error path stored gates the next call. Preferences
 * are the shared state with TAdManager, which reads silence_days when initSdk runs.
 */
package com.zero.mediation.config;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.listener.TypedResponseListener;
import com.zero.mediation.request.MediaConfigRequest;

import java.util.Locale;

public class MediaConfigSync {

    /**
     * When offline or not yet expired this only logs and returns; otherwise the outcome arrives
     * through the listener below, where onRequestSuccess forwards to onConfigLoaded.
     */
    public static void syncMediaConfig() {
        if (NetUtil.checkNetworkState()) {
            if (isExpires()) {
                AdLogUtil.Log().d("MediaSync", "media sync request");
                new MediaConfigRequest().setResponseListener(new TypedResponseListener<MediaConfig.ConfigData>() {
                    protected void onConfigLoaded(int what, MediaConfig.ConfigData result) {
                        if (result != null) {
                            AdLogUtil.Log().d("MediaSync", "MediaConfig is+" + result.toString());
                            // A null result skips this whole block, so the old timestamp stays and
                            // the next call is free to fetch again.
                            SpUtil.getInstance().putLong("config_last_load_time", System.currentTimeMillis());
                            SpUtil.getInstance().putInt("ad_flag", result.getAdFlag());
                            SpUtil.getInstance().putInt("config_offdur_time", result.getOffdur());
                            // The global switch and its stored copy change only when the fetched
                            // value differs from the one in memory.
                            if (Constants.splashJumpSwitch != result.getSplashJump()) {
                                SpUtil.getInstance().putInt("config_splash_jump", result.getSplashJump());
                                Constants.splashJumpSwitch = result.getSplashJump();
                            }
                            // Silence days are saved only while the SDK is still silent, and with
                            // the immediate write because initSdk, called next, reads them back
                            // through checkSilence.
                            if (TAdManager.isSilence()) {
                                SpUtil.getInstance().putIntImmediately("silence_days", result.getSilenceDays());
                            }

                            // Reruns start-up so that a shorter silence period can now let
                            // mediation initialise; TAdManager.init must already have set its
                            // config, since checkSilence reads it.
                            TAdManager.initSdk();

                            if (result.getAd_config() != null) {
                                SpUtil.getInstance().putInt("fan", result.getAd_config().getFan());
                                SpUtil.getInstance().putInt("admob", result.getAd_config().getAdmob());
                                SpUtil.getInstance().putInt("tan", result.getAd_config().getTan());
                                SpUtil.getInstance().putInt("adx", result.getAd_config().getAdx());
                            }

                            if (result.getMsg() != null) {
                                // Brand tests run in order, and the first branch wins whose
                                // keyword text is non-empty and whose brand matches. A matching
                                // brand with empty text falls through to the later branches and
                                // finally to the generic list. If every candidate is empty, the
                                // stored keywords stay as they were.
                                if (!TextUtils.isEmpty(result.getMsg().getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", result.getMsg().getItel());
                                } else if (!TextUtils.isEmpty(result.getMsg().getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", result.getMsg().getInfinix());
                                } else if (!TextUtils.isEmpty(result.getMsg().getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", result.getMsg().getTecno());
                                } else if (!TextUtils.isEmpty(result.getMsg().getOther())) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", result.getMsg().getOther());
                                }
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdErrorCode errorCode) {
                        // On failure the load time is still stamped and the interval is set to 1
                        // hour, so isExpires holds off the next fetch for an hour instead of
                        // retrying on every call.
                        SpUtil.getInstance().putLong("config_last_load_time", System.currentTimeMillis());
                        SpUtil.getInstance().putInt("config_offdur_time", 1);
                        AdLogUtil.Log().e("MediaSync", "error msg " + errorCode.getErrorMessage());
                    }

                    @Override
                    protected void onRequestSuccess(int what, MediaConfig.ConfigData result) {
                        onConfigLoaded(what, result);
                    }
                }).setUrl(buildMediaConfigUrl()).netRequestPreExecute();
            } else {
                AdLogUtil.Log().d("MediaSync", "media sync is not right time");
            }
        } else {
            AdLogUtil.Log().d("MediaSync", "network error");
        }

    }

    // The stored offdur value is in hours
    private static boolean isExpires() {
        int offdurHours = SpUtil.getInstance().getInt("config_offdur_time", 0);
        // Example: 2 hours gives 7,200,000 ms. With the default 0, or with no stored load time
        // (0), any positive elapsed time counts as expired, so a first call fetches.
        long expireMillis = offdurHours * 60 * 60 * 1000L;
        long lastLoadTime = SpUtil.getInstance().getLong("config_last_load_time", 0L);
        // The comparison is strict: exactly at the boundary the config still counts as fresh.
        return System.currentTimeMillis() - lastLoadTime > expireMillis;
    }

    private static String buildMediaConfigUrl() {
        StringBuilder builder = new StringBuilder(ServerManager.getMediaConfigUrl());
        // Values are appended without URL encoding, so brand, model and language go in exactly as
        // the system reports them. The silence flag is TAdManager's current in-memory value.
        builder.append("?").append("appid=").append(TAdManager.getAppId()).append("&")
                .append("gaid=").append(DeviceInfo.getGAId()).append("&")
                .append("isSilence=").append(TAdManager.isSilence()).append("&")
                .append("appver=").append(AppUtil.getVersionCode()).append("&")
                .append("sdkver=").append("4.3.0.28").append("&")
                .append("lang=").append(Locale.getDefault().getLanguage()).append("&")
                .append("brand=").append(Build.BRAND).append("&")
                .append("model=").append(Build.MODEL);
        return builder.toString();
    }
}

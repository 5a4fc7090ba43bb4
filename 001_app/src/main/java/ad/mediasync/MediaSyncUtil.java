/*
 * Fetches remote media configuration at most once per stored interval and copies its fields into
 * shared preferences. syncMediaConfig requires network and an expired interval, then sends a
 * request. Its success callback stores the load time, interval, flags, per-network switches and a
 * brand-specific keyword list. A failed request still stamps the load time and sets a one-hour
 * interval, so the next try waits at least that long.
 */
package ad.mediasync;

import app.net.ad.MediaConfigRequest;
import app.net.callback.JsonCallback;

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
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;

import java.util.Locale;

public class MediaSyncUtil {

    public static void syncMediaConfig() {

        if (NetUtil.checkNetworkState()) {
            // Both checks must pass; with no network or an unexpired interval, only a log line is
            // written and nothing is stored.
            if (isExpires()) {
                AdLogUtil.Log().d("MediaSync", "media sync request");
                new MediaConfigRequest().setListener(new JsonCallback<MediaConfig.ConfigData>() {
                    @Override
                    public void onRequestError(TAdErrorCode errorCode) {
                        // An interval of 1 hour keeps isExpires false for the next hour after an
                        // error; a successful response later replaces it with the server value.
                        SpUtil.getInstance().putLong("config_last_load_time", System.currentTimeMillis());
                        SpUtil.getInstance().putInt("config_offdur_time", 1);
                        AdLogUtil.Log().e("MediaSync", "error msg " + errorCode.getErrorMessage());
                    }

                    @Override
                    public void onRequestSuccess(int code, MediaConfig.ConfigData data) {
                        if (null != data) {
                            AdLogUtil.Log().d("MediaSync", "MediaConfig is+" + data.toString());

                            SpUtil.getInstance().putLong("config_last_load_time", System.currentTimeMillis());
                            SpUtil.getInstance().putInt("ad_flag", data.getAdFlag());
                            SpUtil.getInstance().putInt("config_offdur_time", data.getOffdur());
                            // The static switch and the stored value are written only when the
                            // server value differs from the in-memory one, which keeps the two in
                            // step.
                            if (Constants.splashJumpSwitch != data.getSplashJump()) {
                                SpUtil.getInstance().putInt("config_splash_jump", data.getSplashJump());
                                Constants.splashJumpSwitch = data.getSplashJump();
                            }
                            if (TAdManager.isSilence()) {
                                SpUtil.getInstance().putIntImmediately("silence_days", data.getSilenceDays());
                            }
                            // Runs after the load time, flag, interval, splash and silence values
                            // are stored, but before the per-network switches and keyword list
                            // below are written.
                            TAdManager.updateConfig();

                            if (null != data.getAd_config()) {
                                SpUtil.getInstance().putInt("fan", data.getAd_config().getFan());
                                SpUtil.getInstance().putInt("admob", data.getAd_config().getAdmob());
                                SpUtil.getInstance().putInt("tan", data.getAd_config().getTan());
                                SpUtil.getInstance().putInt("adx", data.getAd_config().getAdx());
                            }

                            if (null != data.getMsg()) {
                                // The brand is lowercased, trimmed and matched by substring in a
                                // fixed order, and the first non-empty matching brand list wins.
                                // The general list is used only when no brand branch applies. If
                                // it is empty too, the stored keywords stay as they were.
                                if (!TextUtils.isEmpty(data.getMsg().getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getItel());

                                } else if (!TextUtils.isEmpty(data.getMsg().getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getInfinix());

                                } else if (!TextUtils.isEmpty(data.getMsg().getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getTecno());
                                } else if (!TextUtils.isEmpty(data.getMsg().getOther())) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getOther());

                                }
                            }
                        }
                    }
                }).setUrl(buildConfigUrl()).netRequestPreExecute();

            } else {
                AdLogUtil.Log().d("MediaSync", "media sync is not right time");
            }
        } else {
            AdLogUtil.Log().d("MediaSync", "network error");
        }
    }

    public static boolean isExpires() {
        // Example: 2 stored hours gives 2 * 3,600,000 = 7,200,000 ms, so a load 7,200,001 ms ago
        // is expired but one 7,200,000 ms ago is not. With nothing stored both values are 0, so
        // the first call syncs. The 60L literal keeps the product in long.
        int offdur_hours = SpUtil.getInstance().getInt("config_offdur_time", 0);
        long durTs_ms = offdur_hours * 60L * 60 * 1000;
        long lastTs_ms = SpUtil.getInstance().getLong("config_last_load_time", 0);
        long nowTs_ms = System.currentTimeMillis();

        return nowTs_ms - lastTs_ms > durTs_ms;
    }

    public static String buildConfigUrl() {
        // Appends eight query parameters in fixed order to the server's config URL: appid, gaid,
        // silence flag, app version code, SDK version, language, brand and model.
        StringBuilder stringBuilder = new StringBuilder(ServerManager.getMediaConfigUrl());
        stringBuilder.append("?").append("appid=").append(TAdManager.getAppId()).append("&")
                .append("gaid=").append(DeviceInfo.getGAId()).append("&")
                .append("isSilence=").append(TAdManager.isSilence()).append("&")
                .append("appver=").append(AppUtil.getVersionCode()).append("&")
                .append("sdkver=").append("1.6.0.8").append("&")
                .append("lang=").append(Locale.getDefault().getLanguage()).append("&")
                .append("brand=").append(Build.BRAND).append("&")
                .append("model=").append(Build.MODEL);
        return stringBuilder.toString();
    }
}

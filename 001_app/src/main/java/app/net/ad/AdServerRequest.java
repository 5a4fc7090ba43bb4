/*
 * Posts an ad request as JSON to a configurable URL and passes the result to the BaseCallback held
 * in the inherited listener field. A static block serialises device, app and SDK fields once into
 * commonParams. Each call to netRequestPosExecute builds its body from that snapshot through
 * buildJsonBody, adding the slot id and a few values read at send time. A non-empty response goes
 * to onServerRequestSuccess. An empty response, an HTTP failure or a throw while setting up the
 * call goes to onServerRequestFailure. Set the URL, listener and slot id before executing.
 */
package app.net.ad;

import app.ad.util.DeviceFlags;
import app.ad.util.DeviceUtil;
import app.ad.util.LocationHelper;
import app.ad.util.NetworkUtil;
import app.net.callback.BaseCallback;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.RequestBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.util.UserAgentUtil;

import java.util.Locale;

import org.json.JSONObject;

public class AdServerRequest extends BaseRequest<AdServerRequest> {

    private static final String TAG = "AdServerRequest";

    public boolean enabled = false;
    public String url = "";
    /**
     * Filled by the static block below when the class is first loaded, and parsed again on every
     * buildJsonBody call, so text that is not a JSON object here makes every body come out empty.
     */
    public static String commonParams = "";

    static {
        // Runs once per class load, so values that can change later, such as network type and
        // location, keep their load-time values; buildJsonBody puts in only slotid, gaid and conn
        // fresh.
        RequestBody requestBody = new RequestBody();
        requestBody.setToken(TAdManager.getAppToken());
        requestBody.setAppid(TAdManager.getAppId());
        requestBody.setAppver(String.valueOf(AppUtil.getVersionCode()));
        requestBody.setPkgname(AppUtil.getPkgName());
        requestBody.setSdkver("1.6.0.8");
        requestBody.setVercode(20201210);
        requestBody.setUa(UserAgentUtil.getUserAgent());
        requestBody.setMake(Build.MANUFACTURER);
        requestBody.setBrand(Build.BRAND);
        requestBody.setModel(Build.MODEL);
        requestBody.setSw(ScreenUtil.getWinWidth());
        requestBody.setSh(ScreenUtil.getWinHeight());
        requestBody.setSd(ScreenUtil.getDensity());
        requestBody.setOs("Android");
        requestBody.setOsv(Build.VERSION.RELEASE);
        requestBody.setLang(Locale.getDefault().getLanguage());
        requestBody.setConn(NetworkUtil.getNetType());
        requestBody.setMcc(DeviceUtil.getMCC());
        requestBody.setMnc(DeviceUtil.getMNC());
        requestBody.setCarrier(DeviceUtil.getCarrier());
        requestBody.setIfidMd5(DeviceInfo.getIMEI());
        requestBody.setAnid(DeviceInfo.getAndroidID());
        requestBody.setMac("");
        LocationHelper locationHelper = new LocationHelper();
        requestBody.setLat((float) locationHelper.getLatitude());
        requestBody.setLon((float) locationHelper.getLongitude());
        requestBody.setAccuracy(locationHelper.getAccu());
        requestBody.setAndroidLite(DeviceFlags.isGoDevice ? 1 : 0);
        requestBody.setSdkLite(DeviceFlags.spEnabled ? 1 : 0);
        requestBody.setStrictMode(TAdManager.isStrictMode() ? 1 : 0);
        commonParams = Tson.toJson(requestBody);
    }

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void netRequestPosExecute() {
        // A throw from building the body or setting up the HTTP call lands in the catch below and
        // reaches the listener as HTTP_FRAME_ERROR. Failures of the call itself arrive through
        // onFailure instead.
        try {
            String content = buildJsonBody();
            AdLogUtil.Log().d(TAG, "content= " + content.trim());
            // With an empty URL nothing is sent and the listener is never called back, neither for
            // success nor for failure.
            if (!TextUtils.isEmpty(getUrl())) {
                // Both timeouts are 15 * 1000 = 15000 ms. The User-Agent header comes from the
                // same UserAgentUtil source as the ua field set in the static block.
                HttpClient.postJson().log(TAdManager.isDebug())
                        .content(content)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .connectTimeout(15 * 1000).readTimeout(15 * 1000)
                        .url(getUrl()).build()
                        .execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                AdLogUtil.Log().d(TAG, "status code:=" + statusCode + "  response =" + response);
                                // listener is read once when the response arrives, so cancelRequest
                                // before then suppresses delivery and cannot null it mid-use.
                                final BaseCallback callback = listener;
                                // An empty or null body counts as a failure and is reported as
                                // RESPONSE_ERROR with no cause, even when the status code signals
                                // success.
                                if (!TextUtils.isEmpty(response)) {
                                    if (callback != null) {
                                        callback.onServerRequestSuccess(statusCode, response);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR.getErrorCode(), TAdErrorCode.RESPONSE_ERROR.getErrorMessage(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg, Throwable error) {
                                AdLogUtil.Log().e(TAG, "error code:=" + statusCode + " error message=" + error_msg);
                                final BaseCallback callback = listener;
                                if (callback != null) {
                                    callback.onServerRequestFailure(statusCode, error_msg, error);
                                }
                            }
                        });
            }
        } catch (Throwable throwable) {
            AdLogUtil.Log().e(TAG, throwable.getMessage());
            if (listener != null) {
                //连接框架有问题
                listener.onServerRequestFailure(TAdErrorCode.HTTP_FRAME_ERROR);
            }
        }

    }

    /**
     * Starts from the common params and puts slotid, the current gaid and the current network type
     * on top; JSONObject.put replaces a key that is already there, so these values win over the
     * snapshot. Any throw, including malformed commonParams, yields "", which netRequestPosExecute
     * still posts when a URL is set.
     */
    public String buildJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject(commonParams);
            jsonObject.put("slotid", slotId);
            jsonObject.put("gaid", DeviceInfo.getGAId());
            jsonObject.put("conn", NetworkUtil.getNetType());
            return jsonObject.toString();
        }catch(Throwable ignore){
            return "";
        }
    }

    /**
     * Maps a null url to "" so callers can test it with TextUtils.isEmpty and hand it to the HTTP
     * builder.
     */
    public final String getUrl() {
        if (url != null) {
            return url;
        }
        return "";
    }
}

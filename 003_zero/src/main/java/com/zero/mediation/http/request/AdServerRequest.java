/*
 * Sends an ad request as a JSON POST and hands the raw string response to the listener set on the
 * base class. Device, app and location fields are gathered once into the static baseBody when the
 * class is first loaded. Each request copies that JSON and adds the slot id, the advertising id
 * and the current connection type before posting. An empty response body becomes a RESPONSE_ERROR
 * failure, and transport failures pass their status code, message and error through. Any exception
 * while building or starting the request is reported as HTTP_FRAME_ERROR.
 */
package com.zero.mediation.http.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.RequestBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.util.DeviceUtil;
import com.zero.mediation.util.GPSTracker;
import com.zero.mediation.util.MitNetUtil;
import com.zero.mediation.util.UserAgentUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 广告请求
 */
public class AdServerRequest extends RequestBase<AdServerRequest> {

    public boolean enabled = false;
    public String url = "";

    /**
     * Serialized once per process in the static block below, so values such as location, screen
     * size and carrier reflect the moment the class was loaded. Subclasses parse this string
     * rather than rebuild it.
     */
    public static String baseBody = "";

    static {
        RequestBody body = new RequestBody();
        body.setToken(TAdManager.getAppToken());
        // 广告应用Id
        body.setAppid(TAdManager.getAppId());

        // 应用版本
        body.setAppver(String.valueOf(AppUtil.getVersionCode()));
        // 应用包名
        body.setPkgname(AppUtil.getPkgName());
        // sdk版本
        body.setSdkver("2.3.0.0");
        // sdk版本
        body.setVercode(20210706);
        // user agent
        body.setUa(UserAgentUtil.getUserAgent());
        // 设备制造商
        body.setMake(android.os.Build.MANUFACTURER);
        // 设备品牌
        body.setBrand(android.os.Build.BRAND);
        // 设备型号
        body.setModel(android.os.Build.MODEL);
        // 设备屏幕宽
        body.setSw(ScreenUtil.getWinWidth());
        // 设备屏幕高
        body.setSh(ScreenUtil.getWinHeight());
        // 设备屏幕密度
        body.setSd(ScreenUtil.getDensity());
        // 设备操作系统(Android)
        body.setOs("Android");
        // 操作系统版本
        body.setOsv(Build.VERSION.RELEASE);
        // 语言
        body.setLang(Locale.getDefault().getLanguage());
        // 设备联网类型
        body.setConn(MitNetUtil.getNetType());
        // mcc
        body.setMcc(DeviceUtil.getMCC());
        // mnc
        body.setMnc(DeviceUtil.getMNC());
        // carrier
        body.setCarrier(DeviceUtil.getCarrier());
        // imei
        body.setIfidMd5(DeviceInfo.getIMEI());
        // androidID
        body.setAnid(DeviceInfo.getAndroidID());
        // mac
        body.setMac("");
        // lat
        GPSTracker gpsTracker = new GPSTracker();
        body.setLat((float) gpsTracker.getLatitude());
        // lon
        body.setLon((float) gpsTracker.getLongitude());
        // accuracy
        body.setAccuracy(gpsTracker.getAccu());
        //go版
        body.setAndroidLite(com.zero.mediation.util.AppUtil.isGoEdition ? 1 : 0);
        //自适配
        body.setSdkLite(com.zero.mediation.util.AppUtil.enabled ? 1 : 0);
        //开启严格模式
        body.setStrictMode(TAdManager.isStrictMode()? 1 : 0);

        // Serialization happens only after every field is set, so a field set after this line
        // would not appear in any request.
        baseBody = Tson.toJson(body);
    }

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void netRequestPosExecute() {
        //拼接请求数据
        try {

            // When building fails the body is an empty string, and it is still posted if a URL is
            // set.
            String content = buildRequestBody();
            AdLogUtil.Log().d("AdServerRequest", "content= " + content.trim());

            // With no URL set nothing is sent and the listener gets no callback at all.
            if (!TextUtils.isEmpty(getUrl())) {
                HttpClient.postJson()
                        .log(TAdManager.isDebug())
                        .content(content)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .connectTimeout(15 * 1000)
                        .readTimeout(15 * 1000)
                        .url(getUrl())
                        .build()
                        .execute(new StringCallback(true) {

                            @Override
                            public void onSuccess(int statusCode, String content) {

                                AdLogUtil.Log().d("AdServerRequest", "status code:=" + statusCode + "  response =" + content);

                                // An empty body counts as a failure even with a success status, so
                                // the listener's parse step never receives an empty string from
                                // this path.
                                if (!TextUtils.isEmpty(content)) {
                                    // The listener is checked at callback time because
                                    // cancelRequest can clear it while the request is still in
                                    // flight.
                                    if (listener != null) {
                                        listener.onServerRequestSuccess(statusCode, content);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR.getErrorCode(), TAdErrorCode.RESPONSE_ERROR.getErrorMessage(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                AdLogUtil.Log().e("AdServerRequest", "error code:=" + statusCode + " error message=" + content);
                                if (listener != null) {
                                    listener.onServerRequestFailure(statusCode, content, error);
                                }
                            }
                        });
            }

        } catch (Throwable throwable) {
            // Reached on failures while building the body or configuring and starting the client;
            // the listener then receives HTTP_FRAME_ERROR.
            AdLogUtil.Log().e("AdServerRequest", throwable.getMessage());
            if (listener != null) {
                listener.onServerRequestFailure(TAdErrorCode.HTTP_FRAME_ERROR);
            }
        }
    }

    /**
     * Parses baseBody into a new JSONObject on each call, so the shared string is never changed.
     * Here "conn" overwrites the load-time connection type with the current one, while slotid and
     * gaid are added. For example, a base body built on one network type still reports the type in
     * effect at send time. Any JSON error returns an empty string instead of throwing.
     */
    public String buildRequestBody() {
        try {
            return new JSONObject(baseBody).put("slotid", slotId)
                    //加入参数
                    .put("gaid", DeviceInfo.getGAId())
                    .put("conn", MitNetUtil.getNetType())

                    .toString();
        } catch (Throwable e) {
        }

        return "";
    }

    /**
     * Null becomes an empty string, so the isEmpty check in netRequestPosExecute only has to
     * handle one case.
     */
    public final String getUrl() {
        return url != null? url : "";
    }
}

/*
 * Sends an ad request as a JSON POST and reports the string response to the listener set on the
 * request. A static initializer assembles app, device, network, carrier and location fields once
 * per class load and stores them as a JSON string. For each request, buildRequestJson copies that
 * string and adds the slot id, advertising id and current connection type. The HTTP callbacks turn
 * an empty body into a failure and pass non-empty bodies to onServerRequestSuccess. Any exception
 * while building or starting the call is reported as HTTP_FRAME_ERROR.
 */
package com.zero.mediation.request;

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
import com.zero.mediation.util.CarrierUtil;
import com.zero.mediation.util.LocationTracker;
import com.zero.mediation.util.NetworkUtil;
import com.zero.mediation.util.SystemUtil;
import com.zero.mediation.util.UserAgentUtil;

import java.util.Locale;

import org.json.JSONObject;

public class AdServerRequest extends BaseRequest<AdServerRequest> {
    private boolean cacheEnabled = false;
    private String url = "";
    protected static String requestBodyJson = "";

    static {
        // Runs once when the class is loaded, so every request reuses these values and later
        // changes to token, strict mode, location or screen size are not reflected. The one
        // exception is conn, which buildRequestJson overwrites.
        RequestBody requestBody = new RequestBody();
        requestBody.setToken(TAdManager.getAppToken());
        requestBody.setAppid(TAdManager.getAppId());
        requestBody.setAppver(String.valueOf(AppUtil.getVersionCode()));
        requestBody.setPkgname(AppUtil.getPkgName());
        requestBody.setSdkver("4.3.0.28");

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

        requestBody.setMcc(CarrierUtil.getMCC());
        requestBody.setMnc(CarrierUtil.getMNC());
        requestBody.setCarrier(CarrierUtil.getCarrier());
        requestBody.setIfidMd5(DeviceInfo.getIMEI());
        requestBody.setAnid(DeviceInfo.getAndroidID());
        requestBody.setMac("");

        LocationTracker locationTracker = new LocationTracker();
        requestBody.setLat((float) locationTracker.getLatitude());
        requestBody.setLon((float) locationTracker.getLongitude());
        requestBody.setAccuracy(locationTracker.getAccu());

        requestBody.setAndroidLite(SystemUtil.goEdition ? 1 : 0);
        requestBody.setSdkLite(SystemUtil.goEditionForced ? 1 : 0);
        requestBody.setStrictMode(TAdManager.isStrictMode() ? 1 : 0);

        // Kept as a string so that each request parses its own JSONObject and no object is shared
        // between requests.
        requestBodyJson = Tson.toJson(requestBody);
    }


    /**
     * @param requestUrl 请求url
     * @return AdServerRequest
     */
    public AdServerRequest setUrl(String requestUrl) {
        url = requestUrl;
        return this;
    }

    private String getUrl() {
        // A null URL becomes empty, which netRequestPosExecute treats as no request.
        if (url != null) {
            return url;
        }
        return "";
    }


    @Override
    protected void netRequestPosExecute() {
        try {
            String body = buildRequestJson();
            AdLogUtil.Log().d("AdServerRequest", "content= " + body.trim());
            // With an empty URL nothing is sent and the listener is never called.
            if (!TextUtils.isEmpty(getUrl())) {
                HttpClient.postJson()
                        .log(TAdManager.isDebug())
                        .content(body)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .url(getUrl())
                        .build()
                        .execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int code, String result) {
                                AdLogUtil.Log().d("AdServerRequest", "status code:=" + code + "  response =" + result);
                                // An empty body is reported through the String failure overload,
                                // so the listener's error message becomes "erro msg = " plus
                                // RESPONSE_ERROR's message.
                                if(!TextUtils.isEmpty(result)){
                                    // responseListener is read when the callback runs, so calling
                                    // cancelRequest before the response arrives suppresses
                                    // delivery.
                                    if (responseListener != null) {
                                        responseListener.onServerRequestSuccess(code, result);
                                    }
                                }else {
                                    if (responseListener != null) {
                                        responseListener.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR.getErrorCode(), TAdErrorCode.RESPONSE_ERROR.getErrorMessage(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, Throwable e) {
                                AdLogUtil.Log().e("AdServerRequest", "error code:=" + errorCode + " error message=" + errorMessage);
                                if (responseListener != null) {
                                    responseListener.onServerRequestFailure(errorCode, errorMessage, e);
                                }
                            }
                        });
            }
        } catch (Throwable exception) {
            AdLogUtil.Log().e("AdServerRequest", exception.getMessage());
            if (responseListener != null) {
                // Exceptions thrown directly by buildRequestJson, the logging or the client
                // builder chain land here.
                responseListener.onServerRequestFailure(TAdErrorCode.HTTP_FRAME_ERROR);
            }
        }
    }

    protected String buildRequestJson(){
        String requestBody = "";
        try {
            // For example, a base body holding token and appid gains slotid, gaid and conn here,
            // and conn replaces the value captured at class load.
            JSONObject jsonObject = new JSONObject(requestBodyJson);
            jsonObject.put("slotid", slotId);
            jsonObject.put("gaid", DeviceInfo.getGAId());
            jsonObject.put("conn", NetworkUtil.getNetType());
            requestBody = jsonObject.toString();
        } catch (Throwable exception) {
            // an empty body is sent when the JSON cannot be built
        }
        return requestBody;
    }
}

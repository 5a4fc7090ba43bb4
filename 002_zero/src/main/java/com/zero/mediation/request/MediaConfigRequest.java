/*
 * Fetches configuration with a GET request and hands the string body to the listener's success
 * callback. The URL must be set first, because a null or empty URL skips the request entirely. The
 * callbacks read responseListener when they fire, so cancelRequest stops delivery.
 */
package com.zero.mediation.request;

import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.util.UserAgentUtil;

public class MediaConfigRequest extends BaseRequest<MediaConfigRequest> {
    private String url;

    /**
     * @param requestUrl String
     * @return MediaConfigRequest
     */
    public MediaConfigRequest setUrl(String requestUrl) {
        url = requestUrl;
        return this;
    }

    private String getUrl() {
        if (url != null) {
            return url;
        }
        return "";
    }

    @Override
    protected void netRequestPosExecute() {
        String requestUrl = getUrl();
        AdLogUtil.Log().d("MediaConfigRequest", "netRequestPosExecute url = " + requestUrl);
        // No error is reported for a missing URL; the listener never hears back.
        if (!TextUtils.isEmpty(requestUrl)) {
            HttpClient.get()
                    .url(requestUrl)
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(true) {
                        @Override
                        public void onSuccess(int code, String result) {
                            // An empty body returns without calling the listener, unlike
                            // AdServerRequest, which reports RESPONSE_ERROR in the same case.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            if (responseListener != null) {
                                AdLogUtil.Log().d("MediaConfigRequest", "response = " + result.trim());
                                responseListener.onServerRequestSuccess(code, result);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage, Throwable e) {
                            // The log is written only when a listener is present. The message goes
                            // through the String failure overload and becomes "erro msg = " plus
                            // errorMessage.
                            if (responseListener != null) {
                                AdLogUtil.Log().e("MediaConfigRequest", "error response ,result is:= " + errorMessage + ", error code is := " + errorCode);
                                responseListener.onServerRequestFailure(errorCode, errorMessage, e);
                            }
                        }
                    });
        }
    }
}

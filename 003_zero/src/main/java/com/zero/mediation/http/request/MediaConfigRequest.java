/*
 * Issues a GET to the configured URL with a User-Agent header and fixed timeouts, and hands the
 * text result or the failure to the inherited listener. Call setUrl before netRequestPosExecute
 * runs, because the URL is read only at execution time. Successful bodies are trimmed for logging
 * only; the listener receives them untouched.
 */
package com.zero.mediation.http.request;

import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.util.UserAgentUtil;

/**
 * description：请求媒体配置
 */
public class MediaConfigRequest extends RequestBase<MediaConfigRequest> {
    public String url;

    /**
     * Returns this so the setter can be chained with other builder calls.
     */
    public MediaConfigRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void netRequestPosExecute() {
        // getUrl turns a null url into an empty string, so with no URL set, or an empty one,
        // nothing is sent and the listener is never called.
        String reqUrl = getUrl();
        AdLogUtil.Log().d("MediaConfigRequest", "netRequestPosExecute url = " + reqUrl);
        if (!TextUtils.isEmpty(reqUrl)) {
            // Both timeouts are 15 * 1000 = 15000 ms.
            HttpClient.get()
                    .url(reqUrl)
                    .connectTimeout(15 * 1000)
                    .readTimeout(15 * 1000)
                    .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(true) {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            // listener is read when the response arrives, so cancelRequest before
                            // then suppresses delivery and the log line. An empty body with a
                            // success status reaches the listener as it is, without the log line.
                            if (listener != null) {
                                if (!TextUtils.isEmpty(result)) {
                                    AdLogUtil.Log().d("MediaConfigRequest", "response = " + result.trim());
                                }
                                listener.onServerRequestSuccess(statusCode, result);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String responseBody, Throwable error) {
                            // Unlike the success path, this logs even when the body is null, then
                            // passes the status, body and cause through unchanged.
                            if (listener != null) {
                                AdLogUtil.Log().e("MediaConfigRequest", "error response ,result is:= " + responseBody
                                        + ", error code is := " + statusCode);
                                listener.onServerRequestFailure(statusCode, responseBody, error);
                            }
                        }
                    });
        }
    }

    /**
     * Final and never null, so subclasses cannot bypass the empty-string guard in
     * netRequestPosExecute.
     */
    public final String getUrl() {
        return url != null ? url : "";
    }
}

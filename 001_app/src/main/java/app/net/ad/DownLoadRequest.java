/*
 * Downloads a file from a URL on a pooled background task through the image HTTP client, with
 * caching and file-path retrieval on, and reports to the DownloadCallback in its own callback
 * field. netRequestPosExecute returns as soon as the task is queued, and results arrive later
 * through that callback. The inherited listener is not used here, so cancelRequest does not stop
 * delivery; only clearing callback does.
 */
package app.net.ad;

import app.net.callback.DownloadCallback;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.ImageRequestBuilder;
import com.transsion.http.impl.HttpCallbackImpl;
import com.zero.common.utils.AdLogUtil;

public class DownLoadRequest extends BaseRequest<DownLoadRequest> {

    public String url = "";

    public DownloadCallback callback = null;

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownLoadRequest setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void netRequestPosExecute() {
        // Queued on the pool, so the HTTP setup and its 15000 ms timeouts run off the caller's
        // thread.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                AdLogUtil.Log().d("DownLoadRequest", "download bitmap url = " + getUrl());
                HttpClient.image(CoreUtil.getContext())
                        .log(false).cache(true).fetchFilePath(true)
                        .connectTimeout(15 * 1000).readTimeout(15 * 1000)
                        .url(getUrl())
                        .build()
                        .execute(new HttpCallbackImpl(true) {
                            @Override
                            public void onSuccess(int statusCode, byte[] binaryData) {
                                if (callback != null) {
                                    AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + statusCode);
                                    callback.onServerRequestSuccess(statusCode, binaryData, null);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, byte[] binaryData, String filePath) {
                                if (callback != null) {
                                    AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + statusCode);
                                    callback.onServerRequestSuccess(statusCode, binaryData, filePath);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] binaryData, Throwable throwable) {
                                // The callback runs before the error is logged, and the log line
                                // is written even when callback is null.
                                if (callback != null) {
                                    callback.onServerRequestFailure(statusCode, binaryData, throwable);
                                }
                                AdLogUtil.Log().e("DownLoadRequest", "error statusCode = " + statusCode);
                            }
                        });
            }
        });
    }

    /**
     * Treats null and "" alike, returning "" for both; an empty URL is still handed to the
     * builder.
     */
    public final String getUrl() {

        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }
}

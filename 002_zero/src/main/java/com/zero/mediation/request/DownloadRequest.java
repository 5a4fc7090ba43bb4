/*
 * Downloads an image on a pooled background task and reports the bytes, an optional cached file
 * path or a failure to a DrawableResponseListener. The HTTP client is asked to cache the image and
 * return its file path. Each callback checks the listener at the moment it fires. Failures go
 * through the byte-array failure overload, which builds an error code and ends in onRequestError
 * on the listener's chosen thread.
 */
package com.zero.mediation.request;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.HttpCallbackImpl;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.listener.DrawableResponseListener;

/**
 * Results go to downloadListener, not the inherited responseListener. cancelRequest clears only
 * the inherited field and so does not silence this request.
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String url = "";
    /**
     * Stays null until setDownloadListener is called; while it is null, results are dropped and
     * only the failure log is written.
     */
    private DrawableResponseListener downloadListener = null;

    /**
     * @param requestUrl String
     * @return DownloadRequest
     */
    public DownloadRequest setUrl(String requestUrl) {
        url = requestUrl;
        return this;
    }

    /**
     * @param downLoadListener DrawableResponseListener
     * @return DownloadRequest
     */
    public DownloadRequest setDownloadListener(DrawableResponseListener downLoadListener) {
        downloadListener = downLoadListener;
        return this;
    }

    private String getUrl() {
        // Both null and empty URLs map to an empty string.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    @Override
    protected void netRequestPosExecute() {
        // The download is queued on the shared pool, so netRequestPosExecute returns without
        // waiting for it.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                AdLogUtil.Log().d("DownLoadRequest", "download bitmap url = " + DownloadRequest.this.getUrl());
                HttpClient.image(CoreUtil.getContext())
                        .log(false)
                        .cache(true)
                        .fetchFilePath(true)
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .url(getUrl())
                        .build()
                        .execute(new HttpCallbackImpl(true) {
                            @Override
                            public void onSuccess(int code, byte[] bitmap) {
                                // This overload forwards null as the path, so listeners must
                                // handle a missing cached file.
                                if (downloadListener != null) {
                                    AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + code);
                                    downloadListener.onServerRequestSuccess(code, bitmap, null);
                                }
                            }

                            @Override
                            public void onSuccess(int code, byte[] bitmap, String path) {
                                if (downloadListener != null) {
                                    AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + code);
                                    downloadListener.onServerRequestSuccess(code, bitmap, path);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, byte[] errorMessage, Throwable e) {
                                if (downloadListener != null) {
                                    // Error bytes are decoded with the default charset and wrapped
                                    // into an error code; for example, 500 with body "oops"
                                    // becomes message "erro msg = oops".
                                    downloadListener.onServerRequestFailure(errorCode, errorMessage, e);
                                }
                                AdLogUtil.Log().e("DownLoadRequest", "error statusCode = " + errorCode);
                            }
                        });
            }
        });
    }
}

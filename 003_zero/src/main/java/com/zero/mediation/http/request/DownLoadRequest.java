/*
 * Downloads an image by URL on a pool thread through the HTTP client's image request, with caching
 * on and the local file path requested. Results go to a separately held DrawableResponseListener
 * rather than the base listener. Both success variants forward the status code, bytes and a file
 * path, with null for the variant that has none. Failures forward the status, bytes and error.
 */
package com.zero.mediation.http.request;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.HttpCallbackImpl;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.http.callback.DrawableResponseListener;

/**
 * 图片下载请求
 */
public class DownLoadRequest extends RequestBase<DownLoadRequest> {

    public String url = "";
    /**
     * Kept apart from the base listener field because its callbacks carry bytes and a file path.
     */
    public DrawableResponseListener drawableListener = null;

    public final String getUrl() {
        return !TextUtils.isEmpty(url) ? url : "";
    }

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownLoadRequest setListener(DrawableResponseListener listener) {
        this.drawableListener = listener;
        return this;
    }


    @Override
    public void netRequestPosExecute() {

       // Building and executing the request happens inside a pool task, so netRequestPosExecute
       // returns before any network work starts.
       TranssionPoolManager.getInstance().addTask(new Runnable() {
           @Override
           public void run() {
               AdLogUtil.Log().d("DownLoadRequest", "download bitmap url = " + getUrl());
               // The URL from getUrl is never null; an empty string is passed on as it is.
               HttpClient.image(CoreUtil.getContext())
                       .log(false)
                       .cache(true)
                       .fetchFilePath(true)
                       .connectTimeout(15 * 1000)
                       .readTimeout(15 * 1000)
                       .url(getUrl())
                       .build()
                       .execute(new HttpCallbackImpl(true) {

                           @Override
                           public void onSuccess(int statusCode, byte[] content) {

                               if (drawableListener != null) {
                                   AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + statusCode);
                                   // This overload passes null for the path, so the listener must
                                   // accept a missing file path.
                                   drawableListener.onServerRequestSuccess(statusCode, content, null);
                               }
                           }

                           @Override
                           public void onSuccess(int statusCode, byte[] content, String filePath) {
                               if (drawableListener != null) {
                                   AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + statusCode);
                                   drawableListener.onServerRequestSuccess(statusCode, content, filePath);
                               }
                           }

                           @Override
                           public void onFailure(int statusCode, byte[] content, Throwable error) {
                               if (drawableListener != null) {
                                   drawableListener.onServerRequestFailure(statusCode, content, error);
                               }
                               // The failure is logged after the listener has been notified, and
                               // also when no listener is set.
                               AdLogUtil.Log().e("DownLoadRequest", "error statusCode = " + statusCode);
                           }
                       });
           }
       });

    }
}

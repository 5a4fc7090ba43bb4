// Small working replacement of an outside library: callback of a request whose response body is bytes.
package com.transsion.http.impl;

/**
 * Exactly one method is called per request, on the thread that performed it: the three-argument
 * onSuccess when the file path was asked for, the two-argument one otherwise.
 */
public abstract class HttpCallbackImpl {

    /**
     * @param flag callers always pass true: call back on the request's own thread
     */
    public HttpCallbackImpl(boolean flag) {
    }

    public void onSuccess(int statusCode, byte[] content) {
    }

    public void onSuccess(int statusCode, byte[] content, String filePath) {
    }

    /**
     * Any non-2xx status with its body, or a transport error with status -1, body null and the error.
     */
    public abstract void onFailure(int statusCode, byte[] content, Throwable error);
}

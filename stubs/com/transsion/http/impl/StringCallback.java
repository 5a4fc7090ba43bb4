// Small working replacement of an outside library: callback of a request whose response body is text.
package com.transsion.http.impl;

/**
 * Exactly one method is called per request, on the thread that performed it.
 */
public abstract class StringCallback {

    /**
     * @param flag callers always pass true: call back on the request's own thread
     */
    public StringCallback(boolean flag) {
    }

    /**
     * A 2xx response with its status code and body.
     */
    public abstract void onSuccess(int statusCode, String content);

    /**
     * Any other status with its body, or a transport error with status -1, body null and the error.
     */
    public abstract void onFailure(int statusCode, String content, Throwable error);
}

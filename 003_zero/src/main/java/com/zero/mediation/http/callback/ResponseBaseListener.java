/*
 * Base callback for HTTP requests. Error and start notifications either run on the calling thread
 * or are posted to a Handler bound to a Looper, chosen at construction. The byte, String and
 * Bitmap failure variants each narrow to a TAdErrorCode and meet in one dispatcher. The String and
 * Bitmap success shortcuts fill in status 200, and every success hook defaults to an empty body
 * except the abstract byte form.
 */
package com.zero.mediation.http.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;

public abstract class ResponseBaseListener {
    public static final int SUCCESS = 200;

    public Handler handler = null;

    public ResponseBaseListener() {
        this((Looper) null);
    }

    /**
     * With sync true, handler stays null, so callbacks run inline on whatever thread reports them;
     * with false, it binds to the current thread's Looper.
     */
    public ResponseBaseListener(boolean sync) {
        this(sync ? null : Looper.myLooper(), sync);
    }

    /**
     * A null looper falls back to the current thread's Looper, so the no-argument constructor
     * always builds an asynchronous handler.
     */
    public ResponseBaseListener(Looper looper) {
        this(looper == null ? Looper.myLooper() : looper, false);
    }

    public ResponseBaseListener(Looper looper, boolean sync) {
        if (!sync) {
            handler = new ResponderHandler(looper);
        } else {
            handler = null;
        }
    }

    private class ResponderHandler extends Handler {
        public ResponderHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * 服务器返回的错误
     *
     * @param error TAdErrorCode
     */
    public abstract void onRequestError(TAdErrorCode error);

    /**
     * The body is decoded with the platform default charset; a null body stays null and shows as
     * the text null in the message.
     */
    public void onServerRequestFailure(int statusCode, byte[] responseBody, Throwable error) {
        onServerRequestFailure(statusCode, responseBody == null ? null : new String(responseBody), error);
    }

    public void onServerRequestFailure(int statusCode, String response, Throwable error) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + response));
    }

    /**
     * The bitmap is dropped, so the message carries only the status code.
     */
    public void onServerRequestFailure(int statusCode, Bitmap responseBody, Throwable error) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "error code  " + statusCode));
    }

    /**
     * When a handler exists, onRequestError runs later on its Looper's thread rather than before
     * this method returns.
     */
    public void onServerRequestFailure(final TAdErrorCode adError) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(adError);
                }
            });
        } else {
            onRequestError(adError);
        }
    }

    public void onServerRequestSuccess(String response) {
        onServerRequestSuccess(SUCCESS, response);
    }

    public void onServerRequestSuccess(Bitmap bitmap) {
        onServerRequestSuccess(SUCCESS, bitmap);
    }

    public void onServerRequestSuccess(int statusCode, Bitmap bitmap) {
    }

    public void onServerRequestSuccess(int statusCode, String content) {
    }

    public abstract void onServerRequestSuccess(int statusCode, byte[] response);

    public void onRequestStart(int header) {
    }

    public void onServerRequestStart(final int header) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(header);
                }
            });
        } else {
            onRequestStart(header);
        }
    }
}

/*
 * Receives the outcome of a network request and forwards it to subclass callbacks. Delivery
 * happens either directly on the calling thread or posted to a Handler bound to a chosen Looper.
 * The constructors decide once whether a handler exists, and each dispatching method then checks
 * it. Success overloads without a status code fill in 200. Failure overloads turn a status,
 * message or bytes into an error code that ends in onRequestError.
 */
package com.zero.mediation.listener;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;

public abstract class ResponseListener {
    private static final int SUCCESS = 200;

    protected Handler handler = null;

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }
    }


    public ResponseListener() {
        this((Looper) null);
    }

    /**
     * Passing false posts callbacks to the constructing thread's looper, so construct the listener
     * on the thread that should receive them.
     */
    protected ResponseListener(boolean synchronous) {
        this(synchronous ? null : Looper.myLooper(), synchronous);
    }


    /**
     * A null looper falls back to the constructing thread's looper rather than to synchronous
     * mode.
     */
    protected ResponseListener(Looper callbackLooper) {
        this(callbackLooper == null ? Looper.myLooper() : callbackLooper, false);
    }


    // Synchronous listeners have no handler and are called on the calling thread
    private ResponseListener(Looper callbackLooper, boolean synchronous) {
        if (synchronous) {
            handler = null;
        } else {
            handler = new MainHandler(callbackLooper);
        }
    }

    protected abstract void onRequestError(TAdErrorCode exception);

    public void onRequestStart(int timestamp){}

    public void onServerRequestStart(final int timestamp) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(timestamp);
                }
            });
        } else {
            onRequestStart(timestamp);
        }
    }

    public void onServerRequestSuccess(int statusCode, Bitmap bitmap) {
    }

    public void onServerRequestSuccess(Bitmap bitmap) {
        onServerRequestSuccess(SUCCESS, bitmap);
    }

    public void onServerRequestSuccess(int statusCode, String s) {
    }

    public void onServerRequestSuccess(String s) {
        onServerRequestSuccess(SUCCESS, s);
    }

    public abstract void onServerRequestSuccess(int statusCode, byte[] bytes);

    public void onServerRequestFailure(int statusCode, Bitmap bitmap, Throwable cause) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "error code  " + statusCode));
    }

    public void onServerRequestFailure(int statusCode, String s, Throwable cause) {
        // For example, status 404 with message "Not Found" becomes code 404 with message "erro msg
        // = Not Found"; the Throwable is not kept in the error.
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + s));
    }

    public void onServerRequestFailure(int statusCode, byte[] s, Throwable cause) {
        // Bytes are decoded with the platform default charset, and null stays null, which yields
        // the message "erro msg = null".
        onServerRequestFailure(statusCode, s == null ? null : new String(s), cause);
    }

    public void onServerRequestFailure(final TAdErrorCode error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(error);
                }
            });
        } else {
            onRequestError(error);
        }
    }
}

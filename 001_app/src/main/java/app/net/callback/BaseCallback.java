/*
 * Turns raw request outcomes into onRequestError, onRequestStart and the success hooks, optionally
 * moving them onto a Looper thread. The constructors decide once whether handler is set. When it
 * is, failure and start notifications are posted to that thread; otherwise they run on the
 * caller's thread. Every failure overload wraps its inputs in a TAdErrorCode and goes through
 * onServerRequestFailure(TAdErrorCode). Success delivery for byte[] is left abstract for
 * subclasses.
 */
package app.net.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;

public abstract class BaseCallback {
    /**
     * success code
     */
    public static final int SUCCESS = 200;

    public Handler handler = null;


    /**
     * null picks the Looper overload, which falls back to the current thread's Looper and gives an
     * asynchronous callback.
     */
    public BaseCallback() {
        this(null);
    }

    public BaseCallback(boolean isSyn) {
        this(isSyn ? null : Looper.myLooper(), isSyn);
    }

    public BaseCallback(final Looper looper) {
        this(looper == null ? Looper.myLooper() : looper, false);
    }

    /**
     * With isSyn false a Handler is built on looper. If no Looper was passed and the constructing
     * thread has none, looper is null here, which the Handler constructor does not accept, so such
     * callbacks must be created on a Looper thread.
     */
    public BaseCallback(Looper looper, boolean isSyn) {
        if (!isSyn) {
            handler = new LooperHandler(looper);
        } else {
            handler = null;
        }
    }

    /**
     * 请求失败
     */
    public void onServerRequestFailure(int errorCode, String errorMsg, Throwable cause) {
        onServerRequestFailure(new TAdErrorCode(errorCode, "erro msg = " + errorMsg));
    }

    public void onServerRequestFailure(int errorCode, byte[] bytes, Throwable cause) {
        onServerRequestFailure(new TAdErrorCode(errorCode, "erro msg = " + bytes));
    }

    public void onServerRequestFailure(int errorCode, Bitmap bitmap, Throwable cause) {
        onServerRequestFailure(new TAdErrorCode(errorCode, "error code  " + errorCode));
    }

    public void onServerRequestFailure(TAdErrorCode errorCode) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(errorCode);
                }
            });
        } else {
            onRequestError(errorCode);
        }
    }

    public abstract void onRequestError(TAdErrorCode errCode);

    //请求开始
    public void onServerRequestStart(int id) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(id);
                }
            });
        } else {
            onRequestStart(id);
        }
    }

    public void onRequestStart(int id) {

    }

    /**
     * 请求成功
     */
    public abstract void onServerRequestSuccess(int statusCode, byte[] data);

    public void onServerRequestSuccess(int statusCode, String data) {

    }

    /**
     * Fills in SUCCESS (200) as the status; the Bitmap overload below does the same.
     */
    public void onServerRequestSuccess(String data) {
        onServerRequestSuccess(SUCCESS, data);
    }

    public void onServerRequestSuccess(int statusCode, Bitmap data) {

    }

    public void onServerRequestSuccess(Bitmap data) {
        onServerRequestSuccess(SUCCESS, data);
    }


    private class LooperHandler extends Handler {

        public LooperHandler(Looper looper) {
            super(looper);
        }

    }

}

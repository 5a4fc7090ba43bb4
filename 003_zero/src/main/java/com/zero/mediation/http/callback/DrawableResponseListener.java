/*
 * Callback base for responses that also need the request URL: the inherited two-argument byte
 * success hook is left empty, and subclasses implement the three-argument form carrying the url
 * instead.
 */
package com.zero.mediation.http.callback;

import android.os.Looper;

public abstract class DrawableResponseListener extends ResponseBaseListener {
	public String TAG = "DrawableResponseListener";

	public DrawableResponseListener() {
		super();
	}

	public DrawableResponseListener(boolean sync) {
		super(sync);
	}

	public DrawableResponseListener(Looper looper) {
		super(looper);
	}

	@Override
	public void onServerRequestSuccess(int statusCode, byte[] bytes) {
		//don't override
	}

	public abstract void onServerRequestSuccess(int statusCode,byte[] bytes,String url);
}

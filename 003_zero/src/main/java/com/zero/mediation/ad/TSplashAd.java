package com.zero.mediation.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseSplash;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.SplashExecutor;
import com.zero.mediation.handler.splash.SplashCacheHandler;
import com.zero.ta.common.gif.ICustomGifView;

public class TSplashAd extends TBaseAd<BaseSplash> {

    public String TAG = "TSplashAd";

    public SplashExecutor splashExecutor;
    public SplashExecutor fallbackExecutor;
    public OnSkipListener listener;

    public TSplashAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public boolean isSupportedType(int adSourceType) {
        // Only source type 5 is accepted.
        return adSourceType == 5;
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }

    public void showAd(@NonNull WrapTadView splashContainer) {
        showSplashView(splashContainer, null);
    }

    public void showAd(@NonNull WrapTadView splashContainer, ICustomGifView gifView) {
        showSplashView(splashContainer, gifView);
    }

    /**
     * Sets the listener handed to the splash ad for skip clicks.
     *
     * @param listener skip click listener
     */
    public void setOnSkipListener(OnSkipListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheHandler createCacheHandler() {
        return new SplashCacheHandler(mPlacementId, mAdRequestBody);
    }

    @Override
    public void onDestroy() {
        // The executor is destroyed and dropped. fallbackExecutor is only dropped, and the
        // listener is cleared so it is not attached again.
        super.onDestroy();
        if (splashExecutor != null) {
            splashExecutor.destroy();
            splashExecutor = null;
        }
        fallbackExecutor = null;
        listener = null;
    }

    /**
     * Clears the container first. A cache handler takes precedence, and splashExecutor is used
     * only when no handler exists. A null or non-BaseSplash cache result leaves the container
     * empty.
     */
    public final void showSplashView(WrapTadView splashContainer, ICustomGifView gifView) {
        splashContainer.removeAllViews();
        CacheHandler handler = getCacheHandler();
        if (handler != null) {
            Object o = handler.loadFromCache(null);
            if (o != null && o instanceof BaseSplash) {
                BaseSplash content = (BaseSplash) o;
                // The skip listener is handed over at show time, so a later setOnSkipListener call
                // only affects the next show.
                if (listener != null) {
                    content.setOnSkipListener(listener);
                }
                content.show(splashContainer, gifView, mAdFrom, mLoadedTime);
            }
        } else if (splashExecutor != null) {
            splashExecutor.show(splashContainer, gifView, mAdFrom, mLoadedTime);
        }
    }

}

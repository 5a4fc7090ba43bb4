package com.zero.mediation.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.SplashExecutor;
import com.zero.mediation.handler.splash.SplashCacheHandler;
import com.zero.ta.common.gif.ICustomGifView;

import java.util.Collections;
import java.util.List;

public class TSplashAd extends TBaseAd<BaseSplash> {

    public String TAG = "TSplashAd";

    public SplashExecutor splashExecutor;
    public SplashExecutor fallbackExecutor;
    public OnSkipListener listener;

    public TSplashAd(Context context, String slotId) {
        super(context, slotId);
    }

    @Override
    public boolean isAdTypeSupported(int adType) {
        // Only ad type 5 is accepted.
        return adType == 5;
    }

    /**
     * Builds the splash class registered for the network's source, as the cache handler does;
     * null when there is none or it can't be built, so no ad is made for that network.
     */
    @Override
    public BaseSplash createAd(Context context, ResponseBody body, NetWork network) {
        SplashCacheHandler handler = (SplashCacheHandler) getCacheHandler();
        return handler == null ? null : handler.instantiateAd(context, network, body);
    }

    /**
     * Chains the ads in ascending priority: splashExecutor holds the first, and each executor's
     * parent is the next one, so a failed ad hands loading and showing on down the chain.
     * fallbackExecutor is the last link. Only the first executor is loaded here.
     */
    @Override
    public void onAdsCreated(List<BaseSplash> ads) {
        if (ads.size() <= 0) {
            notifyAllianceError(TAdErrorCode.AD_IS_EMPTY);
            return;
        }
        // A new load starts a new chain.
        if (splashExecutor != null) {
            splashExecutor.destroy();
        }
        splashExecutor = null;
        fallbackExecutor = null;
        Collections.sort(ads, new SplashComparator(this));
        for (BaseSplash ad : ads) {
            ad.setOnSkipListener(listener);
            SplashExecutor executor = new SplashExecutor(ad, mAdRequestBody);
            if (fallbackExecutor != null) {
                fallbackExecutor.setParent(executor);
            } else {
                splashExecutor = executor;
            }
            fallbackExecutor = executor;
        }
        splashExecutor.load();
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
        return new SplashCacheHandler(mSlotId, mAdRequestBody);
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
            Object o = handler.takeCache();
            if (o != null && o instanceof BaseSplash) {
                BaseSplash content = (BaseSplash) o;
                // The skip listener is handed over at show time, so a later setOnSkipListener call
                // only affects the next show.
                if (listener != null) {
                    content.setOnSkipListener(listener);
                }
                content.show(splashContainer, gifView);
            }
        } else if (splashExecutor != null) {
            splashExecutor.show(splashContainer, gifView);
        }
    }

}

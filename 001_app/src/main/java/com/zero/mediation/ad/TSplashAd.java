/*
 * Loads and shows splash ads for a slot along two paths. In the first, onAdsLoaded sorts the ads
 * that createSplash built by reflection, links them into a chain of SplashAdLoader objects from
 * headLoader to tailLoader, and starts loading at the head. In the second, a SplashAdHandler from
 * createAdInstance serves as the pool loader. showSplash uses the pool loader whenever one exists
 * and falls back to the chain head otherwise. onDestroy drops the chain and the skip listener.
 */
package com.zero.mediation.ad;

import app.ad.mediation.TBaseAd;
import ad.pool.AdPoolLoader;
import ad.pool.SplashAdLoader;
import app.ad.sdk.pool.splash.SplashAdHandler;
import app.ad.util.AdPlatformRegistry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.ta.common.gif.ICustomGifView;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TSplashAd extends TBaseAd<BaseSplash> {

    /**
     * Copied into each chained ad during onAdsLoaded and into the pool ad at show time. A later
     * setOnSkipListener call does not reach ads already chained.
     */
    public OnSkipListener listener;

    /**
     * Loading and the fallback show start at the head, and new loaders are appended at the tail.
     */
    public SplashAdLoader headLoader;
    public SplashAdLoader tailLoader;

    public String TAG = "TSplashAd";

    public TSplashAd(Context context, String slotId) {
        super(context, slotId);
    }

    @Override
    public boolean isSupportedAdType(int adType) {
        return 5 == adType;
    }

    @Override
    public BaseSplash createAd(Context context, ResponseBody body, NetWork network) {
        return createSplash(network, body);
    }

    @Override
    public void onAdsLoaded(List<BaseSplash> ads) {
        if (ads.size() > 0) {
            // Sorts in ascending priority, so lower values come first in the chain: priorities 5,
            // 1 and 3 become 1, 3 and 5.
            Collections.sort(ads, new Comparator<BaseSplash>() {
                @Override
                public int compare(BaseSplash ad1, BaseSplash ad2) {
                    return ad1.getPriority() - ad2.getPriority();
                }
            });
            for (BaseSplash adLoader : ads) {
                adLoader.setOnSkipListener(listener);
                SplashAdLoader loader = new SplashAdLoader(adLoader, mAdRequestBody);
                // A chain left from an earlier call is extended rather than replaced, because
                // headLoader and tailLoader are cleared only in onDestroy.
                if (tailLoader != null) {
                    tailLoader.setNextLoader(loader);
                } else {
                    headLoader = loader;
                }
                tailLoader = loader;
            }

            if (headLoader != null) {
                headLoader.load();
            }
        } else {
            // An empty list is reported as AD_IS_EMPTY, but only when both the request body and
            // its alliance listener exist. Otherwise nothing is signalled.
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.AD_IS_EMPTY);
            }
        }
    }



    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }

    public void showAd(@NonNull WrapTadView layout) {
        showSplash(layout, null);
    }

    public void showAd(@NonNull WrapTadView layout, ICustomGifView gifView) {
        showSplash(layout, gifView);
    }

    public void setOnSkipListener(OnSkipListener listener) {
        this.listener = listener;
    }

    @Override
    public AdPoolLoader createAdInstance() {
        return new SplashAdHandler(slotId, mAdRequestBody);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy is called on the head only. Both ends are then nulled so a later onAdsLoaded
        // starts a new chain.
        if (headLoader != null) {
            headLoader.destroy();
        }
        headLoader = null;
        tailLoader = null;
        listener = null;
    }

    public final BaseSplash createSplash(NetWork network, ResponseBody body) {
        BaseSplash ad = null;
        // An unknown network id gives an empty source name, and the method returns null without
        // trying reflection.
        String sourceName = AdPlatformRegistry.getSourceNameByType(network.getId());
        HashMap adPlatform = AdPlatformRegistry.getInstance().getSplashClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class<?> clazz = (Class<?>) adPlatform.get(sourceName);
            if (clazz == null) {
                return ad;
            }
            // The registered class must have a public constructor of exactly these four types.
            // Unlike the entirety variant, no size is passed.
            Class[] constructorsClazz = new Class[]{Context.class, String.class, String.class, TrackInfor.class};
            Object[] constructorsParams = new Object[]{mContext, body.getCid() + "", network.getPmid(), buildTrackInfor
                    (network, body)};
            try {
                Constructor constructor = clazz.getConstructor(constructorsClazz);
                ad = (BaseSplash) constructor.newInstance(constructorsParams);
                ad.setPriority(network.getPriority());
                ad.setTtl(network.getTtl());
                ad.setAdSource(network.getId());
            } catch (Throwable throwable) {
                AdLogUtil.Log().e(TAG, "newInstance exception may not exist this source ");
                ad = null;
            }
        }
        return ad;
    }

    public final void showSplash(WrapTadView layout, ICustomGifView gifView) {
        layout.removeAllViews();

        AdPoolLoader adPoolLoader = getCurrentAd();
        // When a pool loader exists but its cache is empty or not a BaseSplash, nothing is shown
        // and the chain is not tried. The chain head is used only when there is no pool loader at
        // all.
        if (adPoolLoader != null) {
            Object ad = adPoolLoader.getCurrentCache();
            if (ad != null && ad instanceof BaseSplash) {
                if (listener != null) {
                    ((BaseSplash) ad).setOnSkipListener(listener);
                }
                ((BaseSplash) ad).show(layout, gifView);
            }
        } else if (headLoader != null) {
            headLoader.show(layout, gifView);
        }
    }
}

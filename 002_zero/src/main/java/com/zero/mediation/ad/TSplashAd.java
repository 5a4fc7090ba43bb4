/*
 * Builds and shows splash ads from mediation responses. createAd hands each network entry to
 * createAdInstance, which finds the splash class registered for that source and builds it by
 * reflection. onAdsLoaded sorts the built ads by priority, links them into a ChainedSplashLoader
 * list held in headNode and tailNode, and starts loading at the head. showAd draws the cache
 * provider's best result if a provider exists, and otherwise asks the chain head to show.
 * setOnSkipListener must be called before loading for the chain's ads to get the listener at link
 * time.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.loader.ChainedSplashLoader;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.splash.SplashCacheHandler;
import com.zero.mediation.util.PlatformRegistry;
import com.zero.ta.common.gif.ICustomGifView;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Description:用于开屏广告
 */

public class TSplashAd extends BaseAd {

    /**
     * Tag passed to AdLogUtil when reflective construction fails.
     */
    private String TAG = "TSplashAd";

    //开屏广告有个变长的链表
    private ChainedSplashLoader headNode;

    /**
     * Last node of the chain, so each new loader is appended without walking from the head; it is
     * not reset between calls, so a second onAdsLoaded extends the existing chain.
     */
    private ChainedSplashLoader tailNode;

    /**
     * Given to every ad when the chain is built, and given again to the cached ad just before it
     * is shown.
     */
    private OnSkipListener skipListener;

    public TSplashAd(Context context, String pmid) {
        super(context, pmid);
    }

    protected BaseSplash createSplash(Context context, ResponseBody body, NetWork network) {
        return createAdInstance(network,body);
    }

    @Override
    protected void onAdsLoaded(List ads) {
        // An empty list reports AD_IS_EMPTY to the alliance listener, if one is set, and builds no
        // chain.
        if (ads.size() <= 0) {
            if (mAdRequestBody != null) {
                if (mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.AD_IS_EMPTY);
                }
            }
        } else {
            //按优先级升序排序
            Collections.sort(ads, new Comparator<BaseSplash>() {
                @Override
                public int compare(BaseSplash o1, BaseSplash o2) {
                    // A smaller priority value sorts first: priorities 3, 1, 2 become 1, 2, 3, so
                    // the priority-1 ad becomes the head and loads first.
                    return o1.getPriority() - o2.getPriority();
                }
            });
            for (BaseSplash ad : (List<BaseSplash>) ads) {
                ad.setOnSkipListener(skipListener);
                ChainedSplashLoader loader = new ChainedSplashLoader(ad, mAdRequestBody);
                // The first loader becomes the head; each later one is linked after the current
                // tail.
                if (tailNode != null) {
                    tailNode.setNext(loader);
                } else {
                    headNode = loader;
                }
                tailNode = loader;
            }
            // Only the head is asked to load.
            if (headNode != null) {
                headNode.loadSplash();
            }
        }
    }

    @Override
    protected boolean isAdTypeSupported(int type) {
        // 5: 开屏广告类型
        return type == 5;
    }

    private BaseSplash createAdInstance(NetWork network, ResponseBody body) {
        BaseSplash splash = null;
        // The network id is mapped to a source name, which keys the registry's map of splash
        // classes.
        String sourceName = PlatformRegistry.getSourceNameById(network.getId());
        HashMap<String, Class<? extends BaseSplash>> splashClass = PlatformRegistry.getInstance().getSplashClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class<? extends BaseSplash> baseSplashClass = splashClass.get(sourceName);
            // No source name or no registered class gives null.
            if (baseSplashClass != null) {
                Class[] p = {Context.class, String.class, String.class, TrackInfor.class};
                // The cid is turned into a String by appending an empty string, to match the
                // constructor's second String parameter.
                Object[] a = {mContext, body.getCid()+"", network.getPmid(), createNetWorkTrackInfor(network,body)};
                try {
                    Constructor constructor = baseSplashClass.getConstructor(p);
                    splash = (BaseSplash) constructor.newInstance(a);
                    splash.setPriority(network.getPriority());
                    splash.setTtl(network.getTtl());
                    splash.setAdSource(network.getId());
                } catch (Throwable e) {
                    // Any failure here, such as a class lacking this four-argument public
                    // constructor, is logged and leaves splash null.
                    AdLogUtil.Log().e(TAG, "newInstance exception may not exist this source ");
                }
            }
        }
        return splash;
    }


    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
    }

    /**
     * Description 显示开屏
     *
     * @param tAdView 开屏展示所在的容器
     */
    public void showAd(@NonNull WrapTadView tAdView) {
        showAdInternal(tAdView, null);
    }

    public void showAd(@NonNull WrapTadView tAdView, ICustomGifView icustomGifView) {
        showAdInternal(tAdView, icustomGifView);
    }

    private void showAdInternal(@NonNull WrapTadView tAdView, ICustomGifView icustomGifView) {
        // Clears the container first so only the ad shown now remains in it.
        tAdView.removeAllViews();
        CachedAdLoader adProvider = getAdProvider();
        if (adProvider != null) {
            // If a provider exists but has no BaseSplash result, nothing is shown and the chain is
            // not used.
            Object adsInfor = adProvider.getBestResult();
            if (adsInfor != null && adsInfor instanceof BaseSplash) {
                BaseSplash baseSplash = (BaseSplash) adsInfor;
                if (skipListener != null) {
                    baseSplash.setOnSkipListener(skipListener);
                }
                baseSplash.show(tAdView, icustomGifView);
            }
        } else if (headNode != null) {
            // Used only when there is no cache provider.
            headNode.show(tAdView, icustomGifView);
        }
    }

    /**
     * Description 设置跳过按钮的监听
     */
    public void setOnSkipListener(OnSkipListener listener) {
        this.skipListener = listener;
    }

    @Override
    protected CachedAdLoader createAdProvider() {
        return new SplashCacheHandler(slotId,mAdRequestBody);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headNode != null) {
            // Only the head is destroyed here; tail and listener are cleared below so a later load
            // starts a new chain.
            headNode.destroy();
            headNode = null;
        }
        tailNode = null;
        skipListener = null;
    }

    @Override
    protected Iad createAd(Context context, ResponseBody body, NetWork network) {
        // Returns null when no splash could be built for this network.
        return createSplash(context, body, network);
    }
}

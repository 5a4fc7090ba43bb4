/*
 * Chooses and shows one "entirety" ad for a slot from several network sources. createAd builds a
 * platform-specific BaseEntirety by reflection, using the class registered for the network's
 * source name. onAdsLoaded takes the built ads, keeps the best-ranked one in currentAd, gives it
 * the request body and starts its load. show then renders currentAd into a layout. currentAd is
 * the state shared between loading and showing, so show draws nothing until onAdsLoaded has picked
 * an ad.
 */
package com.zero.mediation.ad;

import app.ad.sdk.api.IEntiretyAd;
import app.ad.mediation.TBaseAd;
import app.ad.util.AdPlatformRegistry;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TEntiretyAd extends TBaseAd<BaseEntirety> implements IEntiretyAd {
    public String TAG = "TEntiretyAd";
    public BaseEntirety currentAd;
    /**
     * Fixed at construction and passed to the constructor of every ad that createEntirety builds.
     */
    public final EntiretyAdsize adSize;

    public TEntiretyAd(Context context, String slotId, EntiretyAdsize size) {
        super(context, slotId);
        this.adSize = size;
    }

    @Override
    public boolean isSupportedAdType(int adType) {
        return 5 == adType;
    }

    @Override
    public BaseEntirety createAd(Context context, ResponseBody body, NetWork network) {
        return createEntirety(network, body);
    }

    /**
     * 当多个广告源回调回的广告值，选用优先级高的广告
     */
    @Override
    public void onAdsLoaded(List<BaseEntirety> ads) {
        // An empty list leaves currentAd as it was, so a previously chosen ad stays showable.
        if (ads.size() > 0) {
            // Among ads that have not expired, the higher priority wins, and a tie goes to the
            // larger valid time limit. Example: priorities 2 and 5 give compare = 2 - 5 = -3, so
            // the priority 5 ad is chosen. With equal priorities and time limits of 300 and 600,
            // the 600 ad is chosen.
            currentAd = Collections.max(ads, new Comparator<BaseEntirety>() {
                @Override
                public int compare(BaseEntirety o1, BaseEntirety o2) {
                    // Expired ads rank lowest, so max picks one only when every ad has expired.
                    if (o1.isExpired()) {
                        return o2.isExpired() ? 0 : -1;
                    } else if (o2.isExpired()) {
                        return 1;
                    } else if (o1.getPriority() == o2.getPriority()) {
                        return Long.compare(o1.getValidTimeLimit(), o2.getValidTimeLimit());
                    } else {
                        return o1.getPriority() - o2.getPriority();
                    }
                }
            });
            // The request body is attached before loadAd so the load can use it.
            currentAd.setRequestBody(mAdRequestBody);
            currentAd.loadAd();
        }
    }



    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, "TEntiretyAd destroy");
    }

    /**
     * 请使用{@link #show(WrapTadView)} as instead
     */
    @Deprecated
    public void bindView(WrapTadView layout) {

    }

    public void show(WrapTadView layout) {
        // The layout is cleared even when currentAd is null, leaving it empty.
        layout.removeAllViews();
        if (currentAd != null) {
            currentAd.show(layout, null);
        }
    }

    public final BaseEntirety createEntirety(NetWork network, ResponseBody body) {
        BaseEntirety ad = null;
        // A network id with no registered source name yields an empty name, and the method then
        // returns null without trying reflection.
        String sourceName = AdPlatformRegistry.getSourceNameByType(network.getId());
        HashMap adPlatform = AdPlatformRegistry.getInstance().getEntiretyClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class<?> clazz = (Class<?>) adPlatform.get(sourceName);
            if (clazz == null) {
                return ad;
            }

            // The registered class must declare a public constructor with exactly these five
            // parameter types, because getConstructor finds only public ones. The cid becomes a
            // String through concatenation with an empty string.
            Class[] constructorsClazz = new Class[]{Context.class, String.class, String.class, EntiretyAdsize.class,
                    TrackInfor.class};
            Object[] constructorsParams = new Object[]{mContext, body.getCid() + "", network.getPmid(), adSize,
                    buildTrackInfor(network, body)};
            try {
                Constructor constructor = clazz.getConstructor(constructorsClazz);
                ad = (BaseEntirety) constructor.newInstance(constructorsParams);
                ad.setPriority(network.getPriority());
                ad.setTtl(network.getTtl());
                ad.setAdSource(network.getId());
            } catch (Throwable throwable) {
                AdLogUtil.Log().e(TAG, "newInstance exception");
                ad = null;
            }
        }
        return ad;
    }

}

/*
 * Builds and hands out rewarded ads for one slot, keeping loaded ads in a static cache shared by
 * all RewardedCacheHandler instances. createExecuter builds a platform's ad by reflection.
 * takeCache moves one ad from the shared cache into the handler's cache field, destroying the ad
 * held there before, and then fillCache rebinds its listener to this handler's request body.
 * onCacheReady only signals that loading finished, without passing the ad.
 */
package com.zero.mediation.handler.rewarded;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseRewarded;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.TBaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.CacheHandler;
import com.zero.mediation.handler.LoadHandler;
import com.zero.mediation.util.PlfmExistsUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class RewardedCacheHandler extends CacheHandler<BaseRewarded, BaseRewarded> {
    public static AdCache<BaseRewarded> rewardedCache = new AdCache<>();

    public RewardedCacheHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onCacheReady(BaseRewarded baseRewarded) {
        if (requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public void fillCache(@NonNull BaseRewarded base, TAdRequestBody forceRequestBody) {
        // Despite the annotation, a null ad is accepted and ignored.
        if (base == null) {
            return;
        }
        TAdRequestBody tAdRequestBody = base.getRequestBody();
        if (tAdRequestBody== null) {
            return;
        }
        TAdAllianceListener tAdAllianceListener = tAdRequestBody.getAllianceListener();
        if (tAdAllianceListener == null) {
            return;
        }
        // Only the wrapper type takes the new request body; any other listener is left unchanged.
        if (tAdAllianceListener instanceof LoadHandler.WrapTAdAllianceListener) {
            ((LoadHandler.WrapTAdAllianceListener) tAdAllianceListener).setTAdRequestBody(forceRequestBody);
        }
    }

    // Creates the platform's rewarded ad class by reflection
    @Override
    public BaseRewarded createExecuter(@NonNull Context context, @NonNull NetWork networkBean, @NonNull ResponseBody responseBody, int requestNbr) {
        String sourceName = PlfmExistsUtil.sourceNameForType(networkBean.getId());
        BaseRewarded instantiateAd = null;
        HashMap<String, Class<? extends BaseRewarded>> classes = PlfmExistsUtil.getInstance().getRewardedClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class<? extends BaseRewarded> aClass = classes.get(sourceName);
            if (aClass != null) {
                // Platform classes need a public constructor taking exactly Context, String,
                // String and TrackInfor, in that order.
                Class[] c = new Class[]{Context.class, String.class, String.class, TrackInfor.class};
                // The cid becomes a String by concatenation.
                Object[] paramsValues = new Object[]{context, responseBody.getCid() + "", networkBean.getPmid(),
                        TBaseAd.createTrackInfor(networkBean, responseBody, slotId)};
                try {
                    Constructor<? extends BaseRewarded> constructor = aClass.getConstructor(c);
                    instantiateAd =
                            constructor.newInstance(paramsValues);
                    instantiateAd.setPriority(networkBean.getPriority());
                    instantiateAd.setTtl(networkBean.getTtl());
                    instantiateAd.setEcpmPrice(networkBean.getPrice());
                    instantiateAd.setAdSource(networkBean.getId());
                    instantiateAd.setType(networkBean.getType());
                } catch (Throwable throwable) {
                    // A missing constructor, a failing constructor or a throwing setter all yield
                    // null after the stack trace is printed.
                    throwable.printStackTrace();
                    instantiateAd = null;
                }
            }
        }
        return instantiateAd;
    }

    @Override
    public BaseRewarded takeCache() {
        BaseRewarded aBaseRewarded;
        // Takes one ad for this slot from the shared static cache.
        aBaseRewarded = getAdCache().getCache(slotId);
        if (aBaseRewarded != null) {
            // The previous ad is destroyed before it is replaced, so this handler holds only one
            // rewarded ad at a time.
            if (cache != null) {
                cache.destroyAd();
                cache = null;
            }
            cache = aBaseRewarded;
            fillCache(aBaseRewarded, requestBody);
            return aBaseRewarded;
        }
        AdLogUtil.Log().e("RewardedCacheHandler","no ad or all ad is expired");
        // With nothing in the cache, the ad held from an earlier take, or null, is returned again.
        return cache;
    }

    @Override
    public void cancelCache(BaseRewarded adBase) {
        if (adBase != null) {
            // Discarded ads are destroyed right away.
            adBase.destroyAd();
        }
    }

    @Override
    public @NonNull AdCache<BaseRewarded> getAdCache() {
        return rewardedCache;
    }
}

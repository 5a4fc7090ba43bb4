/*
 * Builds rewarded ads for one slot from the per-network classes that PlatformRegistry holds, and
 * keeps them in an AdCache shared by every instance of this class. The CachedAdLoader hooks are
 * filled in here. createAd instantiates the ad for a NetWork by reflection, onAllianceLoaded and
 * onAllianceBody pass results on to listeners, destroyObject frees an ad, and getAdCache exposes
 * the shared cache. getBestResult does not just return the field: it pulls a newer ad from the
 * cache for this slotId and destroys the one held before.
 */
package com.zero.mediation.rewarded;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseRewarded;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.BaseAdLoader;
import com.zero.mediation.loader.CachedAdLoader;
import com.zero.mediation.util.PlatformRegistry;

import java.util.HashMap;

public class RewardedCacheHandler extends CachedAdLoader {

  /**
   * Static, so an ad cached through one handler can be served by a later handler for the same slot
   * id.
   */
  private static AdCache<BaseRewarded> rewardedCache = new AdCache<>();

  public RewardedCacheHandler(String slotId, TAdRequestBody requestBody) {
    super(slotId, requestBody);
  }

  @Override protected void onAllianceLoaded(Object adObject) {
    notifyAllianceLoaded((BaseRewarded) adObject);
  }

  protected void notifyAllianceLoaded(BaseRewarded adObject) {
    if (requestBody.getAllianceListener() != null) {
      requestBody.getAllianceListener().onAllianceLoad();
    }
  }

  @Override protected void onAllianceBody(@NonNull Object bestResult, TAdRequestBody requestBody) {
    notifyAllianceBody((BaseRewarded) bestResult, requestBody);
  }

  /**
   * A cached ad carries the request body it was created with. When that body's listener is a
   * forwarding one, it is given the current request body instead. A missing ad, body or listener
   * ends the call quietly, and other listener types are left unchanged.
   */
  protected void notifyAllianceBody(@NonNull BaseRewarded adObject, TAdRequestBody requestBody) {
    if (adObject == null) {
      return;
    }
    TAdRequestBody localRequestBody = adObject.getRequestBody();
    if (localRequestBody == null) {
      return;
    }
    TAdAllianceListener allianceListener = localRequestBody.getAllianceListener();
    if (allianceListener == null) {
      return;
    }
    if (allianceListener instanceof BaseAdLoader.ForwardingAllianceListener) {
      ((BaseAdLoader.ForwardingAllianceListener) allianceListener).setRequestBody(requestBody);
    }
  }

  @Override protected Iad createAd(@NonNull Context context, @NonNull NetWork netWork,
      @NonNull ResponseBody responseBody, int requestCount) {
    return createRewarded(context, netWork, responseBody, requestCount);
  }

  protected BaseRewarded createRewarded(@NonNull Context context, @NonNull NetWork netWork,
      @NonNull ResponseBody responseBody, int requestCount) {
    BaseRewarded baseRewarded = null;
    // The network id maps to a source name, which keys the registered class; an empty name or an
    // unregistered class yields null.
    String sourceName = PlatformRegistry.getSourceNameById(netWork.getId());
    HashMap rewardedClasses = PlatformRegistry.getInstance().getRewardedClasses();
    if (!TextUtils.isEmpty(sourceName)) {
      Class clazz = (Class) rewardedClasses.get(sourceName);
      if (null != clazz) {
        // getConstructor needs a public constructor with exactly these parameter types in this
        // order.
        Class[] parameterTypes = new Class[] { Context.class, String.class, String.class, TrackInfor.class };
        // cid is passed as its decimal string, for example 42 becomes "42".
        Object[] arrayOfObject = new Object[] { context, responseBody.getCid() + "", netWork.getPmid(),
            BaseAd.createTrackInfor(netWork, responseBody, slotId)
        };
        try {
          baseRewarded =
              (BaseRewarded) clazz.getConstructor(parameterTypes).newInstance(arrayOfObject);
          baseRewarded.setPriority(netWork.getPriority());
          baseRewarded.setTtl(netWork.getTtl());
          baseRewarded.setAdSource(netWork.getId());
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    }

    return baseRewarded;
  }

  public BaseRewarded loadCachedRewarded() {
    // On a cache hit the previously held ad is destroyed before the new one replaces it, so only
    // one ad stays live per handler.
    BaseRewarded baseRewarded = getAdCache().getCache(slotId);
    if (null != baseRewarded) {
      if (null != bestResult) {
        ((BaseRewarded) bestResult).destroyAd();
        bestResult = null;
      }
      bestResult = baseRewarded;
      notifyAllianceBody(baseRewarded, requestBody);
      return baseRewarded;
    }
    // On a miss the ad already held, possibly null, is returned unchanged.
    AdLogUtil.Log().e("RewardedCacheHandler", "no ad or all ad is expired");
    return (BaseRewarded) bestResult;
  }

  /**
   * Every call consults the cache, so a later call can destroy the ad returned by an earlier one.
   */
  @Override public Object getBestResult() {
    return loadCachedRewarded();
  }

  @Override protected void destroyObject(Object object) {
    destroyRewarded((BaseRewarded) object);
  }

  protected void destroyRewarded(BaseRewarded baseRewarded) {
    if (baseRewarded != null) {
      baseRewarded.destroyAd();
    }
  }

  @NonNull @Override protected AdCache<BaseRewarded> getAdCache() {
    return rewardedCache;
  }
}

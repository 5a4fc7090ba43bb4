/*
 * Applies the same flow to splash ads. It creates splash ad objects per network from
 * PlatformRegistry's splash class table, stores them in a static AdCache shared by all instances,
 * and serves them per slotId through getBestResult. The CachedAdLoader hooks are implemented so
 * that creation, listener callbacks, destruction and cache access all work on BaseSplash. When
 * construction fails, the error is logged through AdLogUtil and the result is forced back to null.
 */
package com.zero.mediation.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseSplash;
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

public class SplashCacheHandler extends CachedAdLoader {

  /**
   * Static, so every handler for a given slot id reads and fills the same cache.
   */
  private static AdCache<BaseSplash> splashCache = new AdCache<>();

  public SplashCacheHandler(String slotId, TAdRequestBody requestBody) {
    super(slotId, requestBody);
  }

  /**
   * Tells the listener of this handler's own request body, if there is one, that loading finished.
   */
  protected void notifyAllianceLoaded(BaseSplash adObject) {
    if (requestBody.getAllianceListener() != null) {
      requestBody.getAllianceListener().onAllianceLoad();
    }
  }

  /**
   * A cached splash keeps the request body it was built with. A forwarding listener inside that
   * body is pointed at the current request body, so callbacks follow the caller that now holds the
   * ad. Any missing link returns without change.
   */
  protected void notifyAllianceBody(@NonNull BaseSplash adObject, TAdRequestBody requestBody) {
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

  public BaseSplash loadCachedSplash() {
    // On a hit the old bestResult is destroyed before being replaced, so the handler never keeps
    // two splash ads alive.
    BaseSplash baseSplash = getAdCache().getCache(slotId);
    if (null != baseSplash) {
      if (null != bestResult) {
        ((BaseSplash) bestResult).destroyAd();
        bestResult = null;
      }
      bestResult = baseSplash;
      notifyAllianceBody(baseSplash, requestBody);
      return baseSplash;
    }
    AdLogUtil.Log().e("SplashCacheHandler", "no ad or all ad is expired");
    // On a miss bestResult is returned as it is, which may be null.
    return (BaseSplash) bestResult;
  }

  @Override protected void onAllianceLoaded(Object adObject) {
    notifyAllianceLoaded((BaseSplash) adObject);
  }

  @Override protected void onAllianceBody(@NonNull Object bestResult, TAdRequestBody requestBody) {
    notifyAllianceBody((BaseSplash) bestResult, requestBody);
  }

  @Override protected Iad createAd(@NonNull Context context, @NonNull NetWork netWork,
      @NonNull ResponseBody responseBody, int requestCount) {
    return createSplash(context, netWork, responseBody, requestCount);
  }

  /**
   * The requestCount argument is not used when building splash ads.
   */
  protected BaseSplash createSplash(@NonNull Context context, @NonNull NetWork netWork,
      @NonNull ResponseBody responseBody, int requestCount) {
    return createSplashAd(context, netWork, responseBody);
  }

  /**
   * Yields null when there is no source name, no registered class, or construction fails. Failures
   * are logged. The class needs a (Context, String, String, TrackInfor) constructor.
   */
  private BaseSplash createSplashAd(Context context, NetWork netWork, ResponseBody responseBody) {
    BaseSplash baseSplash = null;
    // The network id maps to a source name that keys the class table; an empty name skips
    // creation.
    String sourceName = PlatformRegistry.getSourceNameById(netWork.getId());
    HashMap splashClasses = PlatformRegistry.getInstance().getSplashClasses();
    if (!TextUtils.isEmpty(sourceName)) {
      Class clazz = (Class) splashClasses.get(sourceName);
      if (null != clazz) {
        // The registered class must declare a public constructor with exactly these parameter
        // types in this order.
        Class[] parameterTypes = new Class[] { Context.class, String.class, String.class, TrackInfor.class };
        // The numeric cid is turned into text, for example 7 becomes "7".
        Object[] arrayOfObject = new Object[] { context, responseBody.getCid() + "", netWork.getPmid(),
            BaseAd.createTrackInfor(netWork, responseBody, slotId)
        };
        try {
          baseSplash = (BaseSplash) clazz.getConstructor(parameterTypes).newInstance(arrayOfObject);
          baseSplash.setPriority(netWork.getPriority());
          baseSplash.setTtl(netWork.getTtl());
          baseSplash.setAdSource(netWork.getId());
        } catch (Throwable throwable) {
          AdLogUtil.Log().e("SplashCacheHandler", "create splash fail:" + throwable);
          // The reset means that a setter throwing after construction still yields null rather
          // than a partly configured ad.
          baseSplash = null;
        }
      }
    }
    return baseSplash;
  }

  protected void destroySplash(BaseSplash baseSplash) {
    if (baseSplash != null) {
      baseSplash.destroyAd();
    }
  }

  @Override public Object getBestResult() {
    // Each call goes back to the cache, so calling again can destroy and replace the splash ad
    // returned before.
    return loadCachedSplash();
  }

  @Override protected void destroyObject(Object object) {
    destroySplash((BaseSplash) object);
  }

  @NonNull @Override protected AdCache<BaseSplash> getAdCache() {
    return splashCache;
  }
}

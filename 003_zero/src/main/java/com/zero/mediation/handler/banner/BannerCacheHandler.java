/*
 * Serves banner ads for one slot from bannerCache, a static cache shared by every instance.
 * takeCache pulls an ad for slotId from that cache, destroys any ad this handler already held, and
 * keeps the new one. It then re-points the new ad's wrapped listener at this handler's requestBody
 * through fillCache, so events from the cached ad reach the current caller. createExecuter builds
 * new banners reflectively, passing the position set through setBannerType to the banner's
 * constructor. onCacheReady only reports a load to the listener.
 */
package com.zero.mediation.handler.banner;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zero.common.base.BaseBanner;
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

public class BannerCacheHandler extends CacheHandler<BaseBanner, BaseBanner> {

    public int position;
    /**
     * Static, so banners cached by one handler can be taken by another handler for the same slot.
     */
    public static AdCache<BaseBanner> bannerCache = new AdCache();

    public BannerCacheHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    public void onCacheReady(BaseBanner executer) {
        if (requestBody.getAllianceListener() != null) {
            requestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    public void fillCache(@NonNull BaseBanner executer, TAdRequestBody requestBody) {
        // Each guard returns silently. Only a listener of the wrapper type is retargeted; any
        // other listener keeps reporting to the request it was built with.
        if (executer == null) return;
        TAdRequestBody adBody = executer.getRequestBody();
        if (adBody == null) return;
        TAdAllianceListener listener = adBody.getAllianceListener();
        if (listener == null) return;
        if (listener instanceof LoadHandler.WrapTAdAllianceListener) {
            ((LoadHandler.WrapTAdAllianceListener) listener).setTAdRequestBody(requestBody);
        }
    }

    @Override
    public BaseBanner createExecuter(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody body, int requestNbr) {
        return createBanner(context, network, body);
    }

    @Override
    public BaseBanner takeCache() {
        // An empty or fully expired cache leaves the previously held ad in place and returns it,
        // so the result can be that older ad or null.
        BaseBanner banner = getAdCache().getCache(slotId);
        if (banner != null) {
            if (cache != null) {
                cache.destroyAd();
                cache = null;
            }
            this.cache = banner;
            fillCache(banner, requestBody);
        } else {
            AdLogUtil.Log().e("BannerCacheHandler", "no ad or all ad is expired");
        }
        return cache;
    }

    @Override
    public void cancelCache(BaseBanner cache) {
        if (cache != null) cache.destroyAd();
    }

    @Override
    public AdCache<BaseBanner> getAdCache() {
        return bannerCache;
    }


    @Override
    public void setBannerType(int position) {
        // Must be called before createBanner to take effect, because the position is read there as
        // a constructor argument.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Builds the banner reflectively from the class registered under the network's source name.
     * Returns null when the name is empty, no class is registered, or the lookup, constructor or a
     * setter throws.
     */
    public final BaseBanner createBanner(Context context, NetWork network, ResponseBody responseBody) {
        BaseBanner banner = null;
        String sourceName = PlfmExistsUtil.sourceNameForType(network.getId());
        HashMap<String, Class<? extends BaseBanner>> classes = PlfmExistsUtil.getInstance().getBannerClasses();
        if (!TextUtils.isEmpty(sourceName)) {
            Class cls = classes.get(sourceName);
            if (cls != null) {
                // The target class must expose a public constructor with exactly these five
                // parameter types in this order; otherwise getConstructor throws and the catch
                // yields null.
                Class[] parameterType = new Class[]{Context.class, String.class, String.class, int.class, TrackInfor.class};
                // The cid is turned into text by string concatenation, and the position comes from
                // the field set by setBannerType.
                Object[] param = new Object[]{
                        context, responseBody.getCid() + "",
                        network.getPmid(), position,
                        TBaseAd.createTrackInfor(network, responseBody, slotId)
                };
                try {
                    Constructor constructor = cls.getConstructor(parameterType);
                    banner = (BaseBanner) constructor.newInstance(param);
                    banner.setPriority(network.getPriority());
                    banner.setTtl(network.getTtl());
                    banner.setEcpmPrice(network.getPrice());
                    banner.setAdSource(network.getId());
                    banner.setEcpmPrice(network.getPrice());
                    banner.setType(network.getType());
                } catch (Throwable e) {
                    e.printStackTrace();
                    banner = null;
                }
            }
        }
        return banner;
    }
}

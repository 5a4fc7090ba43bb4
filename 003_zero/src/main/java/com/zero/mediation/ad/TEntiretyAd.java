/*
 * Builds entirety ads (type 5) by reflection, one per network entry, and keeps a single chosen ad
 * in currentAd instead of using a cache handler. createAd uses createEntirety to look up the class
 * registered for the network's source name. It builds that class with the context, the cid, the
 * pmid, the size and the tracking info, then copies in priority, ttl and source. onAdsCreated
 * picks one ad from the batch, gives it the request body and loads it. show then draws that ad
 * into a container.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.interfacz.IMediationEntirety;
import com.zero.mediation.util.PlfmExistsUtil;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TEntiretyAd extends TBaseAd<BaseEntirety> implements IMediationEntirety {

    public String TAG = "TEntiretyAd";
    /**
     * Set only in onAdsCreated. While it is null, show only clears the container.
     */
    public BaseEntirety currentAd;
    /**
     * Passed unchanged to every constructor built by reflection in createEntirety.
     */
    public final EntiretyAdsize entiretyAdSize;

    public TEntiretyAd(Context context, String slotId, EntiretyAdsize entiretyAdSize) {
        super(context, slotId);
        this.entiretyAdSize = entiretyAdSize;
    }

    @Override
    public boolean isAdTypeSupported(int adType) {
        // There is no getAdt override here, so the reported type comes from the base class.
        return adType == 5;
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, "TEntiretyAd destroy");
    }

    @Override
    public BaseEntirety createAd(Context context, ResponseBody body, NetWork netWork) {
        return createEntirety(netWork, body);
    }

    @Override
    public void onAdsCreated(List<BaseEntirety> ads) {
        // An empty batch leaves any earlier currentAd in place.
        if (ads.size() > 0) {
            // Non-expired ads rank first, then higher priority, then longer validity
            currentAd = Collections.max(ads, new Comparator<BaseEntirety>() {
                @Override
                public int compare(BaseEntirety o1, BaseEntirety o2) {
                    // An expired o1 against a live o2 returns -1, so the live ad wins. Two expired
                    // ads compare equal. If every ad is expired, max still returns one of them and
                    // it gets loaded.
                    if (o1.isExpired()) {
                        return o2.isExpired() ? 0 : -1;
                    }
                    if (o2.isExpired()) {
                        return 1;
                    }
                    if (o1.getPriority() == o2.getPriority()) {
                        // With equal priority, max keeps the longer validity: limits 30 and 60
                        // pick 60.
                        return Long.compare(o1.getValidTimeLimit(), o2.getValidTimeLimit());
                    } else {
                        // Priorities 5 and 3 give 2, so the priority-5 ad is the max.
                        return o1.getPriority() - o2.getPriority();
                    }
                }
            });
            // The request body must be set before loadAd so the load can use it.
            currentAd.setRequestBody(mAdRequestBody);
            currentAd.loadAd();
        }
    }

    @Deprecated
    public void bindView(WrapTadView container) {

    }

    public void show(WrapTadView container) {
        // Cleared first, so the old content is gone even when currentAd is null.
        container.removeAllViews();
        if (currentAd != null) {
            currentAd.show(container, null);
        }
    }

    public final BaseEntirety createEntirety(NetWork netWork, ResponseBody adResponse) {
        BaseEntirety baseEntirety = null;
        Class cls;
        // If the name is null or empty, or no class is registered for it, the method returns null
        // without building tracking info.
        String adName = PlfmExistsUtil.sourceNameForType(netWork.getId());
        HashMap<String, Class<? extends BaseEntirety>> entiretyClasses = PlfmExistsUtil.getInstance().getEntiretyClasses();
        if (!TextUtils.isEmpty(adName) && (cls = entiretyClasses.get(adName)) != null) {
            TrackInfor adNetWorkTrackInfo = buildTrackInfor(netWork, adResponse);
            // getConstructor finds only a public constructor with exactly these parameter types in
            // this order; otherwise it throws, and the catch below returns null.
            Class<?>[] adConstructorParamTypes =
               {Context.class, String.class, String.class, EntiretyAdsize.class, TrackInfor.class};
            // Adding an empty string makes the cid a String, which matches the second String
            // parameter.
            Object[] adConstructorParams = new Object[]
               {mContext, adResponse.getCid() + "", netWork.getPmid(), entiretyAdSize, adNetWorkTrackInfo};
            try {
                Constructor constructor = cls.getConstructor(adConstructorParamTypes);
                baseEntirety = (BaseEntirety) constructor.newInstance(adConstructorParams);
                // The priority set here is what the comparator in onAdsCreated ranks on.
                baseEntirety.setPriority(netWork.getPriority());
                baseEntirety.setTtl(netWork.getTtl());
                baseEntirety.setAdSource(netWork.getId());
            } catch (Throwable throwable) {
               // Construction or setter failures give null, never a partly configured ad.
               AdLogUtil.Log().e(TAG, "newInstance exception");
               baseEntirety = null;
            }
        }
        return baseEntirety;
    }

    public interface OnSkipListener {

    }
}

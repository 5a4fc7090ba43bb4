/*
 * Handles ad type 5 on top of BaseAd and builds each ad by reflection. createEntirety maps the
 * network's id to a source name and looks up that source's class in PlatformRegistry. It then
 * calls the class's (Context, String, String, EntiretyAdsize, TrackInfor) constructor. When ads
 * arrive, onAdsLoaded ranks them, stores the winner as currentAd, gives it the request body and
 * starts its load; show later renders currentAd into a cleared view.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.util.PlatformRegistry;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TEntiretyAd extends BaseAd {
    private String TAG = "TEntiretyAd";

    /**
     * Set only by onAdsLoaded; it stays null until a non-empty list arrives and is kept unchanged
     * when an empty one does.
     */
    private BaseEntirety currentAd;
    /**
     * Passed unchanged to every ad this class constructs.
     */
    private final EntiretyAdsize adSize;

    public TEntiretyAd(Context context, String slotId, EntiretyAdsize adSize) {
        super(context, slotId);
        this.adSize = adSize;
    }

    /**
     * 子类去判断具体支持类型
     */
    @Override
    protected boolean isAdTypeSupported(int adt) {
        return adt == 5;
    }

    @Override
    protected Iad createAd(Context context, ResponseBody rb, NetWork netWork) {
        return createAd2(context, rb, netWork);
    }

    protected BaseEntirety createAd2(Context context, ResponseBody rb, NetWork netWork) {
        return createEntirety(netWork, rb);
    }

    private BaseEntirety createEntirety(NetWork netWork, ResponseBody rb) {
        BaseEntirety baseEntirety = null;
        // The result stays null when the source name is empty, no class is registered for it, or
        // reflection fails.
        String source = PlatformRegistry.getSourceNameById(netWork.getId());
        HashMap map = PlatformRegistry.getInstance().getEntiretyClasses();
        if (!TextUtils.isEmpty(source)) {
            Class clazz = (Class) map.get(source);
            if (clazz != null) {
                // The registered class needs a public constructor with exactly these parameter
                // types; otherwise getConstructor throws and null is returned.
                Class[] params = {Context.class, String.class, String.class, EntiretyAdsize.class, TrackInfor.class};
                // cid becomes a string by concatenation; the placement id, size and tracking info
                // come from this network entry.
                Object[] args = new Object[]{mContext, rb.getCid() + "", netWork.getPmid(), adSize, createNetWorkTrackInfor(netWork, rb)};
                try {
                    Constructor ctor = clazz.getConstructor(params);
                    baseEntirety = (BaseEntirety) ctor.newInstance(args);
                    // Copied from the network entry so that the comparator in onAdsLoaded can rank
                    // this ad.
                    baseEntirety.setPriority(netWork.getPriority());
                    baseEntirety.setTtl(netWork.getTtl());
                    baseEntirety.setAdSource(netWork.getId());
                } catch (Throwable e) {
                    // Any failure, including a class that is not a BaseEntirety, is logged and
                    // leaves the result null.
                    AdLogUtil.Log().e(TAG, "newInstance exception");
                }
            }
        }
        return baseEntirety;
    }

    @Override
    protected void onAdsLoaded(List adList) {
        if (adList.size() > 0) {
            // A live ad beats an expired one, a higher priority wins, and equal priority goes to
            // the larger getValidTimeLimit. A (priority 2, expired) against B (priority 1, live)
            // picks B; C and D at priority 3 with limits 100 and 200 pick D. If every ad is
            // expired they compare equal, and Collections.max keeps the first in the list.
            currentAd = (BaseEntirety) Collections.max(adList, new Comparator<BaseEntirety>() {
                @Override
                public int compare(BaseEntirety ad1, BaseEntirety ad2) {
                    if (ad1.isExpired()) {
                        return ad2.isExpired() ? 0 : -1;
                    }
                    if (ad2.isExpired()) {
                        return 1;
                    }
                    if (ad1.getPriority() == ad2.getPriority()) {
                        return Long.compare(ad1.getValidTimeLimit(), ad2.getValidTimeLimit());
                    } else {
                        return ad1.getPriority() - ad2.getPriority();
                    }
                }
            });
            // The request body is attached before loadAd starts the chosen ad's load.
            currentAd.setRequestBody(mAdRequestBody);
            currentAd.loadAd();
        }
    }

    @Override
    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, "TEntiretyAd destroy");
    }

    @Deprecated
    public void bindView(WrapTadView wrapTadView) {
    }

    public void show(WrapTadView wrapTadView) {
        // Clears the view even when there is no current ad to show.
        wrapTadView.removeAllViews();
        if (currentAd != null) {
            currentAd.show(wrapTadView, null);
        }
    }
}

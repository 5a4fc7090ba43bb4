// Plain stand-in of a service that is not rebuilt (the ad network of source "tan", type code 1): the class
// PlfmExistsUtil probes; it registers one placeholder adapter per ad type.
package com.zero.tanlibrary.check;

import android.content.Context;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseRewarded;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.common.utils.AdLogUtil;
import com.zero.tanlibrary.ad.TanBanner;
import com.zero.tanlibrary.ad.TanEntirety;
import com.zero.tanlibrary.ad.TanInterstitial;
import com.zero.tanlibrary.ad.TanNative;
import com.zero.tanlibrary.ad.TanNativeViewHolder;
import com.zero.tanlibrary.ad.TanRewarded;
import com.zero.tanlibrary.ad.TanSplash;

public class ExistsCheck implements IBaseAdSummary {

    public ExistsCheck() {
    }

    @Override
    public void setTestMode(int mode) {
        AdLogUtil.Log().d("TanExistsCheck", "test mode " + mode);
    }

    @Override
    public int getAdSource() {
        return 1;
    }

    @Override
    public void init(Context context, AdSourceConfig config) {
        AdLogUtil.Log().d("TanExistsCheck", "init appId:" + config.appId + " debug:" + config.isDebug);
    }

    @Override
    public Class<? extends BaseBanner> getBannerClass() {
        return TanBanner.class;
    }

    @Override
    public Class<? extends BaseInterstitial> getInterClass() {
        return TanInterstitial.class;
    }

    @Override
    public Class<? extends BaseNative> getNativeClass() {
        return TanNative.class;
    }

    @Override
    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass() {
        return TanNativeViewHolder.class;
    }

    @Override
    public Class<? extends BaseSplash> getSplashClass() {
        return TanSplash.class;
    }

    @Override
    public Class<? extends BaseEntirety> getEntiretyClass() {
        return TanEntirety.class;
    }

    @Override
    public Class<? extends BaseRewarded> getRewardedClass() {
        return TanRewarded.class;
    }
}

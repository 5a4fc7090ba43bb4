package com.zero.common.interfacz;

import android.content.Context;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseRewarded;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;

/**
 * Implemented by each ad-network library's ExistsCheck class, which PlfmExistsUtil creates with
 * Class.forName(name).newInstance(): implementations need a public no-argument constructor.
 * A getter returns null for an ad type the network does not offer.
 */
public interface IBaseAdSummary {

    /**
     * @param mode 0 release, 1 test, 2 pre-release
     */
    void setTestMode(int mode);

    /**
     * The network id (see ICacheAd.getAdSource()).
     */
    int getAdSource();

    void init(Context context, AdSourceConfig config);

    Class<? extends BaseBanner> getBannerClass();

    Class<? extends BaseInterstitial> getInterClass();

    Class<? extends BaseNative> getNativeClass();

    Class<? extends BaseNativeViewHolder> getNativeViewHolderClass();

    Class<? extends BaseSplash> getSplashClass();

    Class<? extends BaseEntirety> getEntiretyClass();

    Class<? extends BaseRewarded> getRewardedClass();
}

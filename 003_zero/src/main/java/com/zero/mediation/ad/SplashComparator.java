/*
 * Orders splash ads by ascending priority value alone, so priority 1 comes before priority 3;
 * expiry and time limits play no part.
 */
package com.zero.mediation.ad;

import com.zero.common.base.BaseSplash;

import java.util.Comparator;

public class SplashComparator implements Comparator<BaseSplash> {

    private final TSplashAd owner;

    public SplashComparator(TSplashAd ad) {
        owner = ad;
    }

    @Override
    public int compare(BaseSplash one, BaseSplash another) {
        return one.getPriority() - another.getPriority();
    }

}

package com.zero.common.interfacz;

/**
 * Anything kept in the mediation ad cache (com.zero.mediation.bean.AdCache): the ad executers
 * (BaseBanner, BaseInterstitial, BaseRewarded, BaseSplash) and the native ads (TAdNativeInfo).
 */
public interface ICacheAd {

    /**
     * The config id of the response that produced this ad, as a String.
     */
    String getCid();

    /**
     * The ad type (adt) of the slot.
     */
    int getAdType();

    /**
     * The network id: 1 tan, 2 admob, 3 fan, 4 adx, 6 criteo, 9 unity.
     */
    int getAdSource();

    String getPlacementId();

    double getEcpmPrice();

    void setEcpmPrice(double price);

    /**
     * True once the ad's time to live has passed since it was filled.
     */
    boolean isExpired();
}

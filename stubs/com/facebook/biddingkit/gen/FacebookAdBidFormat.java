// Plain stand-in of a service that is not rebuilt (the bidding kit): the ad formats a bid can be asked for.
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    BANNER_320_50,
    BANNER_HEIGHT_90,
    BANNER_HEIGHT_250,
    INTERSTITIAL,
    NATIVE,
    NATIVE_BANNER,
    REWARDED_VIDEO
}

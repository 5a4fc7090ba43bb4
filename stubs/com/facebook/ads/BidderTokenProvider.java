// Plain stand-in of a service that is not rebuilt (the bidding network's token provider): there is no bidder, so no token ("").
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return "";
    }
}

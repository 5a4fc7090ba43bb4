// Plain stand-in of a service that is not rebuilt (the bidding kit's set-up): accepts its calls and does nothing.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public final class BiddingKit {

    private BiddingKit() {
    }

    public static void init(Context context, String jsonConfig) {
    }

    public static void setDebugBuild(boolean debug) {
    }
}

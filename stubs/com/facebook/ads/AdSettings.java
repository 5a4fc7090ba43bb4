// Plain stand-in of a service that is not rebuilt (the bidding network's ad settings): accepts the setting and keeps nothing.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void setTestMode(boolean on) {
    }
}

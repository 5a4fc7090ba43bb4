// Plain stand-in of a service that is not rebuilt (the bidding kit): one entry of a waterfall, as the project implements it.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface WaterfallEntry {

    String getEntryName();

    double getCPMCents();

    Bid getBid();
}

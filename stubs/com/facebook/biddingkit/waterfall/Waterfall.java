// Plain stand-in of a service that is not rebuilt (the bidding kit): an ordered list of bids, as the project implements it.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface Waterfall {

    Iterable<WaterfallEntry> entries();

    void insert(Bid bid);

    void insert(WaterfallEntry entry);

    Waterfall createWaterfallCopy();
}

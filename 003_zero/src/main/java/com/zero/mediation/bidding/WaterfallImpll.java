/*
 * Implements the bidding-kit Waterfall contract with no storage: both insert overloads discard
 * their argument, and entries() and createWaterfallCopy() return null, so callers must handle
 * null.
 */
package com.zero.mediation.bidding;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * Placeholder waterfall: ignores inserts and holds no entries.
 */
public class WaterfallImpll implements Waterfall{
    public Iterable<WaterfallEntry> entries(){
        return null;
    }


    public void insert(Bid bid){

    }


    public void insert(WaterfallEntry entry){

    }


    public Waterfall createWaterfallCopy(){
        return null;
    }
}

package com.zero.mediation.bidding;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * Placeholder waterfall entry without name, bid or price.
 */
public class WaterfallEntryimpl implements WaterfallEntry  {

    /**
     * Always null; callers must not rely on an entry name.
     */
    public String getEntryName(){
        return null;
    }


    public double getCPMCents(){
        return 0;
    }


    /**
     * Always null; no bid stands behind this entry.
     */
    public Bid getBid(){
        return null;
    }

}

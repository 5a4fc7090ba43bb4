package com.zero.mediation.bidding;

import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.waterfall.Waterfall;

/**
 * Empty auction listener; the auction result is ignored.
 */
public class AuctionListenerImpl implements AuctionListener {

    /**
     * The waterfall passed in is neither stored nor read here.
     */
    public void onAuctionCompleted(Waterfall waterfall){

    }
}

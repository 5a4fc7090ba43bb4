// Plain stand-in of a service that is not rebuilt (the bidding kit): told when an auction is over, as the project implements it.
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

public interface AuctionListener {

    void onAuctionCompleted(Waterfall waterfall);
}

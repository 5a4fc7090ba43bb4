// Plain stand-in of a service that is not rebuilt (the bidding kit): receives a bid or its failure.
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.BidWithNotification;

public interface BidResponseCallback {

    void handleBidResponse(BidWithNotification bid);

    void handleBidResponseFailure(String message);
}

// Plain stand-in of a service that is not rebuilt (the bidding kit): a bidder that reports its bid to a callback.
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {

    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}

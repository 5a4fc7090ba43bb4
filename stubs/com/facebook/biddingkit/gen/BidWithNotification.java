// Plain stand-in of a service that is not rebuilt (the bidding kit): a bid that can be told whether it won.
package com.facebook.biddingkit.gen;

public interface BidWithNotification extends Bid {

    double getPrice();

    String getPayload();

    void notifyWin();

    void notifyLoss();
}

// Plain stand-in of a service that is not rebuilt (the bidding network's bidder): every bid request answers "no bid"
// through handleBidResponseFailure, later, posted to the main looper.
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public final class FacebookBidder {

    private FacebookBidder() {
    }

    public static class Builder {

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
        }

        public Builder setTestMode(boolean on) {
            return this;
        }

        public BidderWithNotifier buildWithNotifier() {
            return new BidderWithNotifier() {
                @Override
                public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.handleBidResponseFailure("no bid: bidding service not available");
                        }
                    });
                }
            };
        }
    }
}

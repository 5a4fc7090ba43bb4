// Plain stand-in of a service that is not rebuilt (the bidding kit): a bid, used as a type only.
package com.facebook.biddingkit.gen;

public interface Bid {
}

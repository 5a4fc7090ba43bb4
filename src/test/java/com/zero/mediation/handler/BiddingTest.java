/*
 * Robolectric tests of header bidding on slot_bidding: the fan network bids first, then the slot's
 * groups load. The bidder answers every request with "no bid", posted to the main looper, so the
 * fan price comes only from a row in the BiddingPrice table or is 0. Each test resets the database
 * and the static interstitial cache, loads through TInterstitialAd, and waits until the handler's
 * bidDoneNetworks holds the one bidding network.
 */
package com.zero.mediation.handler;

import static com.zero.mediation.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zero.common.interfacz.Iad;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.db.BiddingPriceDaoImp;
import com.zero.mediation.handler.interstial.InterstialCacheHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * slot_bidding (interstitial): fan id 3 type 2 (pmid fb_bidding_1, price 0) and tan id 1 (price 1.0). The stand-in
 * bidder answers "no bid".
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    /**
     * One minute in milliseconds, for setting the age of a stored price.
     */
    private static final long MINUTE = 60 * 1000L;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // An empty database, so no price row from another test is found.
        AdTestSupport.resetDatabase();
        // A fresh static cache, so the load is not served from ads another test cached.
        InterstialCacheHandler.interstitialCache = new AdCache<>();
        context = AdTestSupport.initApp();
    }

    /** Loads slot_bidding and returns its cache handler once the bidder has answered. */
    private CacheHandler loadUntilBidDone(AdTestSupport.Recorder recorder) throws Exception {
        TInterstitialAd ad = new TInterstitialAd(context, "slot_bidding");
        ad.setRequestBody(recorder.body());
        ad.loadAd();
        CacheHandler handler = ad.getCacheHandler();
        // bidDoneNetworks gets its one entry once the bid answer has been handled; the wait is
        // capped at 20 s.
        assertTrue(idleUntil(() -> handler.bidDoneNetworks.size() == 1, 20000));
        return handler;
    }

    /**
     * Stores a price for fb_bidding_1 with a start time storedAgo ms in the past, loads the slot,
     * and returns the price the fan network ended with.
     */
    private double bidPrice(double storedPrice, long storedAgo) throws Exception {
        BiddingPrice price = new BiddingPrice();
        price.setPlacementId("fb_bidding_1");
        price.setPrice(storedPrice);
        price.setStartTime(System.currentTimeMillis() - storedAgo);
        BiddingPriceDaoImp.getInstance().insert(price);
        return ((NetWork) loadUntilBidDone(new AdTestSupport.Recorder()).bidDoneNetworks.get(0)).getPrice();
    }

    @Test
    public void biddingSlotBidsThenLoadsItsGroups() throws Exception {
        AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
        CacheHandler handler = loadUntilBidDone(recorder);
        NetWork fan = (NetWork) handler.bidDoneNetworks.get(0);
        // No price row is stored, so the failed bid leaves the fan network (id 3) at 0.0.
        assertEquals(3, fan.getId());
        assertEquals(0.0, fan.getPrice(), 0);
        // After bidding the groups still load, and the one cached ad is tan_bidding_2.
        assertTrue(recorder.await("onAllianceLoad"));
        assertEquals(1, handler.cachedAds.size());
        assertEquals("tan_bidding_2", ((Iad) handler.cachedAds.get(0)).getPlacementId());
    }

    @Test
    public void noBidTakesTheStoredPriceWhileYoungAndNotZero() throws Exception {
        // A price of 2.5 stored 29 minutes ago is taken; at 30 minutes it is too old and the price
        // is 0.0.
        assertEquals(2.5, bidPrice(2.5, 29 * MINUTE), 0);
        assertEquals(0.0, bidPrice(2.5, 30 * MINUTE), 0);
        // A stored price of 0 is never taken, even when only one minute old, so the result stays
        // 0.0.
        assertEquals(0.0, bidPrice(0, MINUTE), 0);
    }
}

/*
 * Wraps the Room price DAO obtained from DaoFactory behind the same interface, so that callers
 * never see a database exception. A failed or empty lookup comes back as null, and a failed insert
 * is dropped with no signal to the caller.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

public class BiddingPriceDaoImp implements IBiddingPriceDao {

    public static BiddingPriceDaoImp sInstance = null;

    /**
     * Double-checked singleton. Creating the first instance also runs DaoFactory.getInstance()
     * through the field initializer, which opens the database builder.
     */
    public static BiddingPriceDaoImp getInstance() {
        if (sInstance == null) {
            synchronized (BiddingPriceDaoImp.class) {
                if (sInstance == null) {
                    sInstance = new BiddingPriceDaoImp();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resolved once when the singleton is built. Every later call reuses this DAO, or skips the
     * work when it is null.
     */
    public IBiddingPriceDao biddingPriceDao = DaoFactory.getInstance().getBiddingPriceDao();

    @Override
    public BiddingPriceBean queryByPlacementId(String placementId) {

        if (biddingPriceDao != null) {
            try {
                // Returns null when the field is null, when no row matches, or when the query
                // throws.
                return biddingPriceDao.queryByPlacementId(placementId);
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void insert(BiddingPrice... price) {
        if (biddingPriceDao != null) {
            try {
                // The whole varargs batch goes to the Room DAO, which writes it in one
                // transaction, so on an exception no row from the batch is stored.
                biddingPriceDao.insert(price);
            } catch (Exception e) {
            }
        }


    }
}

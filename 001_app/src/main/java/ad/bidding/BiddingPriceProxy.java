/*
 * Singleton wrapper over the bidding-price DAO. It takes the DAO from the database manager once,
 * at construction, and on every call checks that the manager's current database is open. When the
 * database is not open, lookups return null and inserts are dropped without any signal to the
 * caller.
 */
package ad.bidding;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

public class BiddingPriceProxy implements BiddingPriceDao {
    public static BiddingPriceProxy sInstance;
    public static BiddingPriceProxy getInstance() {
        if (sInstance == null) {
            synchronized (BiddingPriceProxy.class) {
                if (sInstance == null) {
                    sInstance = new BiddingPriceProxy();
                }
            }
        }
        return sInstance;
    }
    public BiddingPriceDao dao;

    public BiddingPriceProxy() {
        dao = AdDatabaseManager.getInstance().getBiddingPriceDao();
    }

    @Override
    public BiddingPriceBean queryByPlacementId(String placementId) {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            return dao.queryByPlacementId(placementId);
        }
        return null;
    }

    @Override
    public void insert(BiddingPrice... prices) {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            dao.insert(prices);
        }
    }
}

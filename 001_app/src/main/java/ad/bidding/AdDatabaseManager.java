/*
 * Holds one shared Room database and lazily hands out its two DAOs. The database is built in the
 * constructor, and again inside a getter when the field is missing or, for the bidding-price DAO,
 * closed. Each DAO is cached in a field after the first call, so later calls return the same
 * object without touching the database reference again.
 */
package ad.bidding;

import android.arch.persistence.room.Room;

import com.transsion.core.CoreUtil;
import com.zero.mediation.db.BaseDatabse;
import com.zero.mediation.db.IResponseBodyDao;

public class AdDatabaseManager {

    public static AdDatabaseManager sInstance;

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each building a manager.
     */
    public static AdDatabaseManager getInstance() {
        if (null == sInstance) {
            synchronized (BaseDatabse.class) {
                if (null == sInstance) {
                    sInstance = new AdDatabaseManager();
                }
            }
        }
        return sInstance;
    }

    public IResponseBodyDao responseBodyDao;
    public BiddingPriceDao biddingPriceDao;

    public BaseDatabse database;

    public AdDatabaseManager() {
        // Destructive migration lets Room recreate the schema instead of failing when the stored
        // version has no migration path, which loses stored rows. Main-thread queries are allowed,
        // so callers may run them from any thread.
        database = Room.databaseBuilder(CoreUtil.getContext(), BaseDatabse.class, "zero_mediation_database")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }


    public IResponseBodyDao getResponseBodyDao() {
        if (responseBodyDao == null) {
            if (database != null) {
                responseBodyDao = database.adResponseBodyDao();
            } else {
                database = Room.databaseBuilder(CoreUtil.getContext(), BaseDatabse.class, "zero_mediation_database")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
                responseBodyDao = database.adResponseBodyDao();
            }
        }
        return responseBodyDao;
    }

    public BiddingPriceDao getBiddingPriceDao() {
        if (biddingPriceDao == null) {
            // Unlike the response-body getter, this one also rebuilds when the existing database
            // has been closed, replacing the shared field.
            if (database != null && database.isOpen()) {
                biddingPriceDao = database.biddingPriceDao();
            } else {
                database = Room.databaseBuilder(CoreUtil.getContext(), BaseDatabse.class, "zero_mediation_database")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
                biddingPriceDao = database.biddingPriceDao();
            }
        }
        return biddingPriceDao;
    }

    public boolean isDatabaseOpen() {
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }
}

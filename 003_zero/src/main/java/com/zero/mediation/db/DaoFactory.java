/*
 * Lazily creates one process-wide Room database named zero_mediation_database and caches the two
 * DAOs taken from it. The database is built in an instance initializer, so it exists as soon as
 * getInstance first constructs the factory. Each getter rebuilds it with the same settings only if
 * the field has become null. Callers such as BiddingPriceDaoImp must obtain their DAOs through
 * this singleton.
 */
package com.zero.mediation.db;

import androidx.room.Room;

import com.transsion.core.CoreUtil;

public class DaoFactory {

    public static DaoFactory sInstance = null;

    public static DaoFactory getInstance() {
        if (sInstance == null) {
            // The lock is the BaseDatabse class object rather than this class, and it only guards
            // creation of the single factory.
            synchronized (BaseDatabse.class) {
                if (sInstance == null) {
                    sInstance = new DaoFactory();
                }
            }
        }
        return sInstance;
    }

    public IResponseBodyDao responseBodyDao;
    public IBiddingPriceDao biddingPriceDao;

    public BaseDatabse database = null;
    {
        // Destructive fallback means that a version change with no migration path wipes and
        // recreates the tables instead of failing. allowMainThreadQueries lets the DAOs run on the
        // UI thread. Room rejects a null context, so CoreUtil.getContext() must return one before
        // the factory is first created.
        database = Room.databaseBuilder(CoreUtil.getContext(),
                BaseDatabse.class, "zero_mediation_database"
        ).fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }

    public IResponseBodyDao getResponseBodyDao() {
        // The DAO is cached after the first call, so later calls return the same object even if
        // the database field is replaced afterwards.
        if (responseBodyDao == null) {
            if (database != null) {
                responseBodyDao = database.adResponseBodyDao();
            } else {
                // Reached only when database is null here, because the instance initializer
                // normally sets it. The settings match that initializer.
                database = Room.databaseBuilder(CoreUtil.getContext(),
                        BaseDatabse.class, "zero_mediation_database"
                ).fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
                responseBodyDao = database.adResponseBodyDao();
            }
        }
        return responseBodyDao;
    }

    public IBiddingPriceDao getBiddingPriceDao() {
        // Same caching as the response DAO: the first call fixes which database instance this DAO
        // is bound to.
        if (biddingPriceDao == null) {
            if (database != null) {
                biddingPriceDao = database.biddingPriceDao();
            } else {
                database = Room.databaseBuilder(CoreUtil.getContext(),
                        BaseDatabse.class, "zero_mediation_database"
                ).fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
                biddingPriceDao = database.biddingPriceDao();
            }
        }
        return biddingPriceDao;
    }


}

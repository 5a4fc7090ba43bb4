/*
 * Declares a Room database at schema version 6 over the ResponseBody and BiddingPrice entities,
 * with one abstract getter for each entity's data-access object.
 */
package com.zero.mediation.db;

import ad.bidding.BiddingPriceDao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.ResponseBody;

@Database(entities = {ResponseBody.class, BiddingPrice.class}, version = 6, exportSchema = false)
public abstract class BaseDatabse extends RoomDatabase {
    public abstract IResponseBodyDao adResponseBodyDao();

    public abstract BiddingPriceDao biddingPriceDao();
}

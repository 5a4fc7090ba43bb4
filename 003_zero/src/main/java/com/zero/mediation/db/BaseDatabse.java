/*
 * Declares the Room database at schema version 7 over the ResponseBody and BiddingPrice entities,
 * and exposes one DAO accessor for each of the two tables.
 */
package com.zero.mediation.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.ResponseBody;

@Database(entities = {ResponseBody.class, BiddingPrice.class}, version = 7, exportSchema = false)
public abstract class BaseDatabse extends RoomDatabase {
    public abstract IResponseBodyDao adResponseBodyDao();

    public abstract IBiddingPriceDao biddingPriceDao();
}

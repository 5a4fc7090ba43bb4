/*
 * Room DAO contract for the BiddingPrice table, with a lookup by placement and a batch upsert.
 */
package com.zero.mediation.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

@Dao
public interface IBiddingPriceDao {
    /**
     * The result is a BiddingPriceBean rather than the entity. Room fills it from the matching
     * columns, and no row gives null.
     */
    @Query("SELECT * FROM BiddingPrice where placementId = :placementId")
    BiddingPriceBean queryByPlacementId(String placementId);

    /**
     * REPLACE turns an insert that hits an existing placementId into an overwrite of that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BiddingPrice... price);

}

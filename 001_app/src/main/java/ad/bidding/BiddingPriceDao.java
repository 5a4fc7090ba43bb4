/*
 * Room DAO for the BiddingPrice table: looks up one row by placement id and inserts rows,
 * replacing any row that clashes on a unique key.
 */
package ad.bidding;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

@Dao
public interface BiddingPriceDao {

    @Query("SELECT * FROM BiddingPrice where placementId = :placementId")
    BiddingPriceBean queryByPlacementId(String placementId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BiddingPrice... biddingPrices);
}

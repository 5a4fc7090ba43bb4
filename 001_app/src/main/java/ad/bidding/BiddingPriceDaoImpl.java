/*
 * Implements the bidding-price DAO over Room's statement helpers. Insertion, deletion, update and
 * delete-all statements are prepared once in the constructor against the given database. The two
 * interface methods use the insertion adapter and a pooled query. Inserts run inside a
 * transaction, and the lookup maps the first matching cursor row onto a new bean.
 */
package ad.bidding;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

@SuppressWarnings({"unchecked", "deprecation"})
public class BiddingPriceDaoImpl implements BiddingPriceDao {
  public final RoomDatabase db;

  public final EntityInsertionAdapter __insertionAdapterOfBiddingPrice;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfBiddingPrice;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfBiddingPrice;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BiddingPriceDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfBiddingPrice = new EntityInsertionAdapter<BiddingPrice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BiddingPrice`(`placementId`,`price`,`payLoad`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiddingPrice value) {
        if (value.getPlacementId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlacementId());
        }
        stmt.bindDouble(2, value.getPrice());
        if (value.getPayLoad() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPayLoad());
        }
        stmt.bindLong(4, value.getStartTime());
      }
    };
    this.__deletionAdapterOfBiddingPrice = new EntityDeletionOrUpdateAdapter<BiddingPrice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BiddingPrice` WHERE `placementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiddingPrice value) {
        if (value.getPlacementId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlacementId());
        }
      }
    };
    this.__updateAdapterOfBiddingPrice = new EntityDeletionOrUpdateAdapter<BiddingPrice>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BiddingPrice` SET `placementId` = ?,`price` = ?,`payLoad` = ?,`startTime` = ? WHERE `placementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiddingPrice value) {
        if (value.getPlacementId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlacementId());
        }
        stmt.bindDouble(2, value.getPrice());
        if (value.getPayLoad() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPayLoad());
        }
        stmt.bindLong(4, value.getStartTime());
        if (value.getPlacementId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlacementId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BiddingPrice";
        return _query;
      }
    };
  }

  @Override
  public void insert(BiddingPrice... prices) {
    // One transaction covers the whole varargs array. Either every row is written or, if an insert
    // throws, setTransactionSuccessful is skipped and endTransaction rolls all of them back; an
    // empty array commits nothing.
    db.beginTransaction();
    try {
      __insertionAdapterOfBiddingPrice.insert(prices);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public BiddingPriceBean queryByPlacementId(String placementId) {
    final String _sql = "SELECT * FROM BiddingPrice where placementId = ?";
    // Borrows a pooled query object with one argument slot; it must be released in the finally
    // block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null placement id is bound as NULL, and because "= NULL" never matches in SQL, the lookup
    // then finds no row and returns null.
    if (placementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placementId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are resolved by name, so the mapping does not depend on column order; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfPlacementId = _cursor.getColumnIndexOrThrow("placementId");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfPayLoad = _cursor.getColumnIndexOrThrow("payLoad");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final BiddingPriceBean _result;
      // Only the first row is read, so any further rows with the same id are ignored. An empty
      // result yields null rather than an empty bean.
      if(_cursor.moveToFirst()) {
        _result = new com.zero.mediation.bean.BiddingPriceBean();
        final String _tmpPlacementId;
        _tmpPlacementId = _cursor.getString(_cursorIndexOfPlacementId);
        _result.setPlacementId(_tmpPlacementId);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        _result.setPrice(_tmpPrice);
        final String _tmpPayLoad;
        _tmpPayLoad = _cursor.getString(_cursorIndexOfPayLoad);
        _result.setPayLoad(_tmpPayLoad);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released both on a normal return and when the
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}

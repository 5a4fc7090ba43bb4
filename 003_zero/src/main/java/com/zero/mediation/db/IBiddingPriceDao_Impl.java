/*
 * Room implementation of the price DAO, whose SQL runs on the shared RoomDatabase handle passed
 * in. insert writes entities through a prepared INSERT OR REPLACE adapter inside a transaction.
 * queryByPlacementId binds the id to a pooled statement, maps at most one row into a
 * BiddingPriceBean, and always closes the cursor and returns the statement to the pool.
 */
package com.zero.mediation.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zero.mediation.bean.BiddingPrice;
import com.zero.mediation.bean.BiddingPriceBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IBiddingPriceDao_Impl implements IBiddingPriceDao {
  // Shared database handle. Every statement and transaction here runs on it.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfBiddingPrice;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfBiddingPrice;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfBiddingPrice;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IBiddingPriceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBiddingPrice = new EntityInsertionAdapter<BiddingPrice>(__db) {
      @Override
      public String createQuery() {
        // The column order in this statement fixes the bind indexes 1 to 4 used in bind below.
        return "INSERT OR REPLACE INTO `BiddingPrice`(`placementId`,`price`,`payLoad`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiddingPrice value) {
        // A null placementId is bound as NULL, which the NOT NULL primary key then rejects when
        // the insert runs.
        if (value.getPlacementId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlacementId());
        }
        // price is a primitive double, so it is always bound as a number, never as NULL.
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
  public void insert(BiddingPrice... price) {
    // Blocks calling this from inside a coroutine-suspending transaction, where the blocking
    // transaction below could deadlock.
    __db.assertNotSuspendingTransaction();
    // All entities from the varargs call are written in one transaction. If one fails,
    // endTransaction rolls back the whole batch because it was never marked successful.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBiddingPrice.insert(price);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BiddingPriceBean queryByPlacementId(String placementId) {
    final String _sql = "SELECT * FROM BiddingPrice where placementId = ?";
    // Takes a pooled statement with one bind slot. It must go back to the pool through release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (placementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placementId);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag means no cancellation signal is attached to the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name, so a missing column throws at once instead of
      // reading the wrong field.
      final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placementId");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfPayLoad = CursorUtil.getColumnIndexOrThrow(_cursor, "payLoad");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final BiddingPriceBean _result;
      // Only the first row is read. Because placementId is the primary key, at most one row can
      // match, and an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = new BiddingPriceBean();
        _result.setPlacementId(_cursor.getString(_cursorIndexOfPlacementId));
        _result.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
        _result.setPayLoad(_cursor.getString(_cursorIndexOfPayLoad));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether or not mapping throws, so the cursor is never leaked and the pooled statement
      // is always returned.
      _cursor.close();
      _statement.release();
    }
  }

}

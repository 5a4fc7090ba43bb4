/*
 * Room's concrete form of BaseDatabse, which builds the SQLite open helper and the invalidation
 * tracker and hands out one lazily created DAO per table. When the database is opened,
 * RoomOpenHelper uses the delegate below. A fresh file gets createAllTables, and onOpen then
 * records the handle and starts change tracking before any user callbacks run. After a migration,
 * validateMigration compares the live schema with the expected schema and refuses a mismatch.
 * clearAllTables and both DAO getters work on this same instance, and the DAOs run their SQL
 * through it.
 */
package com.zero.mediation.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseDatabse_Impl extends BaseDatabse {
  // Volatile, so that a DAO published by one thread in the double-checked getter below is seen
  // fully built by other threads.
  public volatile IResponseBodyDao _iResponseBodyDao;

  public volatile IBiddingPriceDao _iBiddingPriceDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 7, and the two strings after it are the identity hashes
    // that RoomOpenHelper checks against the copy stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // slotid is the sole primary key, so each ad slot keeps at most one stored response row.
        // lastLoadTime is the only INTEGER column left nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` (`code` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, `adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, `navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, `waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, `model` INTEGER NOT NULL, `parallel` INTEGER NOT NULL, `bidding_timeout` INTEGER NOT NULL, `req_timeout` INTEGER NOT NULL, `same_price` INTEGER NOT NULL, `cachead_num` INTEGER NOT NULL, `network` TEXT, `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
        // placementId is the primary key, so the REPLACE insert in the DAO overwrites the earlier
        // price for the same placement.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BiddingPrice` (`placementId` TEXT NOT NULL, `price` REAL NOT NULL, `payLoad` TEXT, `startTime` INTEGER NOT NULL, PRIMARY KEY(`placementId`))");
        // Room keeps its schema identity in row 42 of this table. INSERT OR REPLACE keeps that
        // single row current, and a differing hash on a later open makes Room treat the schema as
        // changed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45bcf086a0b1d733d17d1fc3bc26bccc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables. Room calls this on a destructive fallback, which
        // DaoFactory enables, and then calls createAllTables again, so all cached rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
        _db.execSQL("DROP TABLE IF EXISTS `BiddingPrice`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when the builder registered no callbacks, hence the guard before
        // iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle and sets up the invalidation tracker before the user onOpen callbacks
        // run, so those callbacks already see a tracked, usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers so they cannot interfere while tables are
        // altered during the migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, an SQL type, a not-null flag and a primary-key position, where
        // 0 means the column is not in the key. The map is sized for the 19 columns of the table.
        final HashMap<String, TableInfo.Column> _columnsAdResponseBody = new HashMap<String, TableInfo.Column>(19);
        _columnsAdResponseBody.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0));
        _columnsAdResponseBody.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
        _columnsAdResponseBody.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        // Position 1 makes slotid the first and only key column, which matches PRIMARY
        // KEY(`slotid`) in the create statement.
        _columnsAdResponseBody.put("slotid", new TableInfo.Column("slotid", "TEXT", true, 1));
        _columnsAdResponseBody.put("adt", new TableInfo.Column("adt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("adnum", new TableInfo.Column("adnum", "INTEGER", true, 0));
        _columnsAdResponseBody.put("navt", new TableInfo.Column("navt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("offdur", new TableInfo.Column("offdur", "INTEGER", true, 0));
        _columnsAdResponseBody.put("waitime", new TableInfo.Column("waitime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cwaittime", new TableInfo.Column("cwaittime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("model", new TableInfo.Column("model", "INTEGER", true, 0));
        _columnsAdResponseBody.put("parallel", new TableInfo.Column("parallel", "INTEGER", true, 0));
        _columnsAdResponseBody.put("bidding_timeout", new TableInfo.Column("bidding_timeout", "INTEGER", true, 0));
        _columnsAdResponseBody.put("req_timeout", new TableInfo.Column("req_timeout", "INTEGER", true, 0));
        _columnsAdResponseBody.put("same_price", new TableInfo.Column("same_price", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cachead_num", new TableInfo.Column("cachead_num", "INTEGER", true, 0));
        _columnsAdResponseBody.put("network", new TableInfo.Column("network", "TEXT", false, 0));
        _columnsAdResponseBody.put("lastLoadTime", new TableInfo.Column("lastLoadTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseBody = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdResponseBody = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdResponseBody = new TableInfo("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody, _indicesAdResponseBody);
        // Reads the actual column, key and index layout from the open file. Any difference, for
        // example a missing lastLoadTime column or a changed nullability, makes equals fail and
        // the migration is rejected with both layouts printed.
        final TableInfo _existingAdResponseBody = TableInfo.read(_db, "AdResponseBody");
        if (! _infoAdResponseBody.equals(_existingAdResponseBody)) {
          throw new IllegalStateException("Migration didn't properly handle AdResponseBody(com.zero.mediation.bean.ResponseBody).\n"
                  + " Expected:\n" + _infoAdResponseBody + "\n"
                  + " Found:\n" + _existingAdResponseBody);
        }
        final HashMap<String, TableInfo.Column> _columnsBiddingPrice = new HashMap<String, TableInfo.Column>(4);
        // Same check for the second table: placementId is key position 1 and price is a non-null
        // REAL, matching the create statement.
        _columnsBiddingPrice.put("placementId", new TableInfo.Column("placementId", "TEXT", true, 1));
        _columnsBiddingPrice.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsBiddingPrice.put("payLoad", new TableInfo.Column("payLoad", "TEXT", false, 0));
        _columnsBiddingPrice.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiddingPrice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiddingPrice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBiddingPrice = new TableInfo("BiddingPrice", _columnsBiddingPrice, _foreignKeysBiddingPrice, _indicesBiddingPrice);
        final TableInfo _existingBiddingPrice = TableInfo.read(_db, "BiddingPrice");
        if (! _infoBiddingPrice.equals(_existingBiddingPrice)) {
          throw new IllegalStateException("Migration didn't properly handle BiddingPrice(com.zero.mediation.bean.BiddingPrice).\n"
                  + " Expected:\n" + _infoBiddingPrice + "\n"
                  + " Found:\n" + _existingBiddingPrice);
        }
      }
    }, "45bcf086a0b1d733d17d1fc3bc26bccc", "e8b997edf0cccce81aa587b61daf18eb");
    // The named helper configuration carries the open callback, so the schema create, validate and
    // open steps above all run when the helper first opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because neither table has a full-text shadow table and no views are
    // declared. Only the two entity tables are observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdResponseBody","BiddingPrice");
  }

  @Override
  public void clearAllTables() {
    // Clearing the tables does blocking I/O, so calling it from the main thread fails at once.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables end up empty or neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdResponseBody`");
      _db.execSQL("DELETE FROM `BiddingPrice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves the deletions into the main file before the space is
      // reclaimed. VACUUM runs only outside a transaction because SQLite rejects it inside one,
      // for example when the caller holds an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IResponseBodyDao adResponseBodyDao() {
    // Fast path without locking. The volatile read returns the DAO once any thread has created it.
    if (_iResponseBodyDao != null) {
      return _iResponseBodyDao;
    } else {
      synchronized(this) {
        // The second check inside the lock ensures that two threads racing past the first check
        // still create only one DAO for this database.
        if(_iResponseBodyDao == null) {
          _iResponseBodyDao = new IResponseBodyDao_Impl(this);
        }
        return _iResponseBodyDao;
      }
    }
  }

  @Override
  public IBiddingPriceDao biddingPriceDao() {
    if (_iBiddingPriceDao != null) {
      return _iBiddingPriceDao;
    } else {
      synchronized(this) {
        // Same double-checked pattern as the response DAO, giving one price DAO per database
        // instance.
        if(_iBiddingPriceDao == null) {
          _iBiddingPriceDao = new IBiddingPriceDao_Impl(this);
        }
        return _iBiddingPriceDao;
      }
    }
  }
}

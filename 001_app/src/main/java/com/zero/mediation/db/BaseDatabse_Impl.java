/*
 * Implements the Room database by building a SQLite open helper whose callback creates, drops and
 * validates the AdResponseBody and BiddingPrice tables. It also lazily hands out one DAO of each
 * kind. Room calls createOpenHelper and createInvalidationTracker during setup. On open, the
 * callback stores the database and starts invalidation tracking before any user callbacks run. The
 * version 6 and identity hash given to RoomOpenHelper must match the schema written here, or
 * opening an existing file runs migrations or fails.
 */
package com.zero.mediation.db;

import ad.bidding.BiddingPriceDao;
import ad.bidding.BiddingPriceDaoImpl;
import ad.bidding.RoomResponseBodyDao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class BaseDatabse_Impl extends BaseDatabse {
    /**
     * Cached DAO, created at most once under the instance lock. It is volatile so a thread that
     * reads it outside the lock sees a fully built object.
     */
    public volatile IResponseBodyDao responseBodyDao;

    public volatile BiddingPriceDao biddingPriceDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 6 must equal the @Database version, because RoomOpenHelper
        // compares it with the file's stored version to decide whether migrations run.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags must match the map in validateMigration
                // exactly, because the same shape is checked after migrations. slotid is the
                // primary key, so the table holds one row per slot.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` (`code` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, `adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, `navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, `waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, `model` INTEGER NOT NULL, `parallel` INTEGER NOT NULL, `bidding_time_out` INTEGER NOT NULL, `network` TEXT, `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
                // placementId is the primary key, so the table holds at most one price row per
                // placement.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BiddingPrice` (`placementId` TEXT NOT NULL, `price` REAL NOT NULL, `payLoad` TEXT, `startTime` INTEGER NOT NULL, PRIMARY KEY(`placementId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash. RoomOpenHelper reads it back on later opens and
                // rejects a file whose stored hash differs from the one passed to its constructor.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2f706b58cdff8e0b2752e669895de224\")");
            }

            // Drops only the two entity tables and leaves room_master_table in place. Room uses
            // this when it rebuilds the schema instead of migrating it.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
                _db.execSQL("DROP TABLE IF EXISTS `BiddingPrice`");

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null when no callbacks were configured, so the loop is
                // guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database must be stored and the invalidation tracker initialised before user
                // onOpen callbacks run, so those callbacks can already query or observe tables.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Runs after migrations. It builds the expected shape of each table and compares
                // it with the table as read from the file, and any difference throws, which aborts
                // the open. Capacity 16 equals the column count, and each Column's last argument
                // is its primary-key position, 0 meaning none.
                final HashMap<String, TableInfo.Column> _columnsAdResponseBody = new HashMap<String, TableInfo.Column>(16);
                _columnsAdResponseBody.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
                _columnsAdResponseBody.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0));
                _columnsAdResponseBody.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
                _columnsAdResponseBody.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
                // Position 1 makes slotid the only primary-key column, matching PRIMARY
                // KEY(`slotid`).
                _columnsAdResponseBody.put("slotid", new TableInfo.Column("slotid", "TEXT", true, 1));
                _columnsAdResponseBody.put("adt", new TableInfo.Column("adt", "INTEGER", true, 0));
                _columnsAdResponseBody.put("adnum", new TableInfo.Column("adnum", "INTEGER", true, 0));
                _columnsAdResponseBody.put("navt", new TableInfo.Column("navt", "INTEGER", true, 0));
                _columnsAdResponseBody.put("offdur", new TableInfo.Column("offdur", "INTEGER", true, 0));
                _columnsAdResponseBody.put("waitime", new TableInfo.Column("waitime", "INTEGER", true, 0));
                _columnsAdResponseBody.put("cwaittime", new TableInfo.Column("cwaittime", "INTEGER", true, 0));
                _columnsAdResponseBody.put("model", new TableInfo.Column("model", "INTEGER", true, 0));
                _columnsAdResponseBody.put("parallel", new TableInfo.Column("parallel", "INTEGER", true, 0));
                _columnsAdResponseBody.put("bidding_time_out", new TableInfo.Column("bidding_time_out", "INTEGER", true, 0));
                _columnsAdResponseBody.put("network", new TableInfo.Column("network", "TEXT", false, 0));
                // Not required, matching the CREATE statement, where lastLoadTime has no NOT NULL.
                _columnsAdResponseBody.put("lastLoadTime", new TableInfo.Column("lastLoadTime", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseBody = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAdResponseBody = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAdResponseBody = new TableInfo("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody, _indicesAdResponseBody);
                // Reads the table as it actually exists in the file after migrations.
                final TableInfo _existingAdResponseBody = TableInfo.read(_db, "AdResponseBody");
                if (!_infoAdResponseBody.equals(_existingAdResponseBody)) {
                    throw new IllegalStateException("Migration didn't properly handle AdResponseBody(com.zero.mediation.bean.ResponseBody).\n"
                            + " Expected:\n" + _infoAdResponseBody + "\n"
                            + " Found:\n" + _existingAdResponseBody);
                }
                // Same check for BiddingPrice, with capacity 4 equal to its four columns.
                final HashMap<String, TableInfo.Column> _columnsBiddingPrice = new HashMap<String, TableInfo.Column>(4);
                _columnsBiddingPrice.put("placementId", new TableInfo.Column("placementId", "TEXT", true, 1));
                _columnsBiddingPrice.put("price", new TableInfo.Column("price", "REAL", true, 0));
                _columnsBiddingPrice.put("payLoad", new TableInfo.Column("payLoad", "TEXT", false, 0));
                _columnsBiddingPrice.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBiddingPrice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBiddingPrice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBiddingPrice = new TableInfo("BiddingPrice", _columnsBiddingPrice, _foreignKeysBiddingPrice, _indicesBiddingPrice);
                final TableInfo _existingBiddingPrice = TableInfo.read(_db, "BiddingPrice");
                if (!_infoBiddingPrice.equals(_existingBiddingPrice)) {
                    throw new IllegalStateException("Migration didn't properly handle BiddingPrice(com.zero.mediation.bean.BiddingPrice).\n"
                            + " Expected:\n" + _infoBiddingPrice + "\n"
                            + " Found:\n" + _existingBiddingPrice);
                }
            }
        }, "2f706b58cdff8e0b2752e669895de224");
        // The helper uses the configured file name and the callback above. The configured factory
        // creates it, so the callback runs only when the database is first opened.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Tracks both entity tables so observers of either one are notified after writes. These
        // names must match the created tables.
        return new InvalidationTracker(this, "AdResponseBody", "BiddingPrice");
    }

    @Override
    public IResponseBodyDao adResponseBodyDao() {
        // Fast path with no locking once the DAO exists. The second null check inside the lock
        // stops two racing threads from each creating one.
        if (responseBodyDao != null) {
            return responseBodyDao;
        } else {
            synchronized (this) {
                if (responseBodyDao == null) {
                    responseBodyDao = new RoomResponseBodyDao(this);
                }
                return responseBodyDao;
            }
        }
    }

    @Override
    public BiddingPriceDao biddingPriceDao() {
        // Same double-checked lazy creation as adResponseBodyDao, guarded by the same instance
        // lock.
        if (biddingPriceDao != null) {
            return biddingPriceDao;
        } else {
            synchronized (this) {
                if (biddingPriceDao == null) {
                    biddingPriceDao = new BiddingPriceDaoImpl(this);
                }
                return biddingPriceDao;
            }
        }
    }
}

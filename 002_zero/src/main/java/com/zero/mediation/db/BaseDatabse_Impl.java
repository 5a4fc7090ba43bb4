/*
 * Concrete Room database for BaseDatabse. createOpenHelper supplies a delegate that creates, drops
 * and validates the AdResponseBody table, and wires it through RoomOpenHelper into the SQLite open
 * helper. adResponseBodyDao lazily builds one AdResponseBodyDao bound to this database. The
 * version 5 and the identity hash passed to RoomOpenHelper must match what createAllTables writes
 * into room_master_table, because Room compares the stored hash with this one on open.
 * Invalidation tracking covers AdResponseBody only.
 */
package com.zero.mediation.db;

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
     * Declared volatile so that the unsynchronized first read in adResponseBodyDao sees a fully
     * built DAO published by another thread.
     */
    private volatile IResponseBodyDao responseBodyDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 5 must equal the @Database version on BaseDatabse; Room compares
        // it with the version on disk to choose between creating, migrating or, with the
        // destructive fallback, dropping and recreating.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(5) {
                    // Creates the table with slotid as its primary key, so there is one row per
                    // slot; rid, msg, network and lastLoadTime are the only nullable columns,
                    // matching the not-null flags that validateMigration expects.
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // 实例化表
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` "
                                + "(`code` INTEGER NOT NULL, `cid` INTEGER NOT NULL,"
                                + " `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, "
                                + "`adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, "
                                + "`navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, "
                                + "`waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, "
                                + "`model` INTEGER NOT NULL, `network` TEXT,"
                                + " `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
                        // 记录room中的实例化信息
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                                + "identity_hash TEXT)");
                        // Stores the schema hash under a fixed row id, so later opens can detect a
                        // schema that no longer matches this code.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                                + " VALUES(42, \"6a7fb9790eea9308e57c77933e1c8a84\")");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Drops only AdResponseBody; Room calls this on a destructive fallback,
                        // and room_master_table is not dropped here.
                        _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase _db) {
                        // Passes creation events to any callbacks registered on the builder;
                        // mCallbacks may be null when none were added.
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // Records the opened handle and starts invalidation tracking before the
                        // registered onOpen callbacks run, so those callbacks see a ready
                        // database.
                        mDatabase = _db;
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    protected void validateMigration(SupportSQLiteDatabase _db) {
                        // Builds the expected shape of AdResponseBody column by column, giving
                        // each column's type, not-null flag and primary-key position, and then
                        // compares it with what TableInfo.read finds on disk after a migration.
                        final HashMap<String, TableInfo.Column> _columnsAdResponseBody =
                                new HashMap<String, TableInfo.Column>(14);
                        _columnsAdResponseBody.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
                        _columnsAdResponseBody.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
                        // slotid is the only column with a non-zero primary-key position, matching
                        // PRIMARY KEY(`slotid`) in createAllTables.
                        _columnsAdResponseBody.put("slotid", new TableInfo.Column("slotid", "TEXT", true, 1));
                        _columnsAdResponseBody.put("adt", new TableInfo.Column("adt", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("adnum", new TableInfo.Column("adnum", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("navt", new TableInfo.Column("navt", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("offdur", new TableInfo.Column("offdur", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("waitime", new TableInfo.Column("waitime", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("cwaittime", new TableInfo.Column("cwaittime", "INTEGER", true,
                                0));
                        _columnsAdResponseBody.put("model", new TableInfo.Column("model", "INTEGER", true, 0));
                        _columnsAdResponseBody.put("network", new TableInfo.Column("network", "TEXT", false, 0));
                        _columnsAdResponseBody.put("lastLoadTime", new TableInfo.Column("lastLoadTime", "INTEGER",
                                false, 0));

                        // No foreign keys or indices are expected, so any that are present on disk
                        // make the comparison fail.
                        final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseBody = new HashSet<>(0);

                        final HashSet<TableInfo.Index> _indicesAdResponseBody = new HashSet<>(0);

                        final TableInfo _infoAdResponseBody =
                                new TableInfo("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody,
                                        _indicesAdResponseBody);

                        final TableInfo _existingAdResponseBody =
                                TableInfo.read(_db, "AdResponseBody");
                        // Any difference in columns, types, nullability, keys or indices aborts
                        // the open, and the message shows both the expected and the found shapes.
                        if (!_infoAdResponseBody.equals(_existingAdResponseBody)) {
                            throw new IllegalStateException("Migration didn't properly handle "
                                    + "AdResponseBody(com.zero.mediation.bean.ResponseBody)."
                                    + "\n Expected:\n" + _infoAdResponseBody + "\n Found:\n"
                                    + _existingAdResponseBody);
                        }
                    }
                }, "6a7fb9790eea9308e57c77933e1c8a84");  // 数据库结构标识
        // Wraps the callback in the helper configuration under the builder's database name, which
        // AdDatabaseManager sets to zero_mediation_database.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only AdResponseBody is observed for change notifications.
        return new InvalidationTracker(this, "AdResponseBody");
    }

    @Override
    public IResponseBodyDao adResponseBodyDao() {
        // Double-checked lazy creation on this instance: the fast path skips locking once the DAO
        // exists, and the second check inside the lock stops two threads from each creating one.
        if (responseBodyDao != null) {
            return responseBodyDao;
        } else {
            synchronized (this) {
                if (responseBodyDao == null) {
                    responseBodyDao = new AdResponseBodyDao(this);
                }
                return responseBodyDao;
            }
        }
    }
}

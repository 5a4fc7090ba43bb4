/*
 * Maps ResponseBody objects to and from rows of the AdResponseBody table through Room's low-level
 * statement and query classes. The constructor builds four reusable statements on the shared
 * database: insert-or-replace, delete by slotid, update keyed by slotid, and delete-all. The read
 * methods look up each column by name, rebuild ResponseBody objects, and turn the network text
 * back into a list with the same converter the writes use. Each write method begins a transaction,
 * marks it successful only after its statement returns, and ends it in finally, so an exception
 * leaves the transaction unmarked and it is rolled back.
 */
package com.zero.mediation.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zero.mediation.bean.ResponseBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位表的数据库访问实现
 */
public class AdResponseBodyDao implements IResponseBodyDao {

    /**
     * Supplies queries and transactions, and is the database that every adapter and statement
     * below compiles against.
     */
    private final RoomDatabase database;
    /**
     * Reused for every insert; Room compiles createQuery once and rebinds the same statement for
     * each entity.
     */
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * No parameters, so one compiled statement can be shared; each acquire must be matched by a
     * release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    // 使用该Converter类将network列表和字符串进行转化
    private final NetWorkConverter converter = new NetWorkConverter();

    public AdResponseBodyDao(RoomDatabase database) {
        this.database = database;
        // The bind positions 1–14 must follow the column order in createQuery. With INSERT OR
        // REPLACE, a row that collides on a uniqueness constraint of the table replaces the old
        // one instead of failing.
        insertAdapter = new EntityInsertionAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AdResponseBody`(`code`,`cid`,`rid`,`msg`,`slotid`,`adt`,`adnum`,`navt`,`offdur`,`waitime`,`cwaittime`,`model`,`network`,`lastLoadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                bindValues(stmt, value);
            }

            // Nullable String fields are bound as SQL NULL when absent, and int fields are widened
            // to long for bindLong.
            public void bindValues(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                stmt.bindLong(2, value.getCid());
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                // The network list is stored as one text column; if the converter returns null,
                // the column is stored as NULL.
                String _tmp = converter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }

                // lastLoadTime is a boxed Long, so null is stored as NULL rather than 0; getAll
                // and getAdMsgById rely on this to restore null.
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
            }
        };

        // Only slotid identifies the row, and the other fields of the object are ignored. A null
        // slotid binds NULL, and `slotid = NULL` matches no row in SQL, so nothing is deleted.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AdResponseBody` WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                bindSlotId(stmt, value);
            }

            public void bindSlotId(SupportSQLiteStatement stmt, ResponseBody value) {
                if (value.getSlotid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSlotid());
                }
            }
        };

        // The statement has 15 placeholders: 1–14 set the columns and 15 is the WHERE key. OR
        // ABORT makes a constraint violation abort this statement.
        updateAdapter = new EntityDeletionOrUpdateAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `AdResponseBody` SET `code` = ?,`cid` = ?,`rid` = ?,`msg` = ?,`slotid` = ?,`adt` = ?,`adnum` = ?,`navt` = ?,`offdur` = ?,`waitime` = ?,`cwaittime` = ?,`model` = ?,`network` = ?,`lastLoadTime` = ? WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                bindValues(stmt, value);
            }

            public void bindValues(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                stmt.bindLong(2, value.getCid());
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                String _tmp = converter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }

                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
                // The WHERE key is the object's current slotid, the same value bound to position
                // 5. An update therefore only changes a row that already has that slotid and
                // cannot move a row to a different slotid.
                if (value.getSlotid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSlotid());
                }
            }
        };

        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AdResponseBody";
            }
        };
    }

    /**
     * Looks up column indices once by name, so the column order of SELECT * does not matter;
     * getColumnIndexOrThrow throws if a column is missing. An empty table yields an empty list,
     * not null.
     */
    @Override
    public List<ResponseBody> getAll() {
        String sql = "SELECT * FROM AdResponseBody";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = database.query(query);

        try {
            int code = cursor.getColumnIndexOrThrow("code");
            int cid = cursor.getColumnIndexOrThrow("cid");
            int rid = cursor.getColumnIndexOrThrow("rid");
            int msgIndex = cursor.getColumnIndexOrThrow("msg");
            int slotid = cursor.getColumnIndexOrThrow("slotid");
            int adt = cursor.getColumnIndexOrThrow("adt");
            int adnum = cursor.getColumnIndexOrThrow("adnum");
            int navt = cursor.getColumnIndexOrThrow("navt");
            int offdur = cursor.getColumnIndexOrThrow("offdur");
            int waitime = cursor.getColumnIndexOrThrow("waitime");
            int cwaittime = cursor.getColumnIndexOrThrow("cwaittime");
            int model = cursor.getColumnIndexOrThrow("model");
            int network = cursor.getColumnIndexOrThrow("network");
            int lastLoadTime = cursor.getColumnIndexOrThrow("lastLoadTime");
            // Sized to the row count so the list does not grow while the rows are read.
            final List<ResponseBody> _result = new ArrayList<ResponseBody>(cursor.getCount());
            while (cursor.moveToNext()) {
                final int _tmpCode = cursor.getInt(code);
                final int _tmpCid = cursor.getInt(cid);
                final String _tmpRid = cursor.getString(rid);
                final String _tmpMsg = cursor.getString(msgIndex);
                final String _tmpSlotId = cursor.getString(slotid);
                final int _tmpAdt = cursor.getInt(adt);
                final int _tmpAdnum = cursor.getInt(adnum);
                final int _tmpNavt = cursor.getInt(navt);
                final int _tmpOffdur = cursor.getInt(offdur);
                final int _tmpWaitime = cursor.getInt(waitime);
                final int _tmpCwaittime = cursor.getInt(cwaittime);
                final int _tmpModel = cursor.getInt(model);

                final String _tmpNetwork = cursor.getString(network);
                // Reverses the conversion done when binding, so the network list survives a write
                // and read round trip through the text column.
                final ArrayList _tmpNetworkList = converter.toNetWorkList(_tmpNetwork);

                // The isNull check comes before getLong so that a stored NULL comes back as null
                // instead of a number.
                Long _tmpLastLoadTime;
                if (cursor.isNull(lastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = cursor.getLong(lastLoadTime);
                }
                _result.add(new ResponseBody(_tmpCode, _tmpCid, _tmpRid, _tmpMsg, _tmpSlotId, _tmpAdt, _tmpAdnum,
                        _tmpNavt, _tmpOffdur, _tmpWaitime, _tmpCwaittime, _tmpModel, _tmpNetworkList, _tmpLastLoadTime));
            }
            return _result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Only the first matching row is read, through moveToFirst, and null is returned when nothing
     * matches. The WHERE uses slotId, but SQLite identifiers are case-insensitive, so it matches
     * the slotid column. A null argument binds NULL, which matches no row.
     */
    @Override
    public ResponseBody getAdMsgById(String slotId) {
        final String sql = "SELECT * FROM AdResponseBody where slotId = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        if (slotId == null) {
            query.bindNull(_argIndex);
        } else {
            query.bindString(_argIndex, slotId);
        }
        final Cursor cursor = this.database.query(query);

        ResponseBody _result = null;

        try {
            int code = cursor.getColumnIndexOrThrow("code");
            int cid = cursor.getColumnIndexOrThrow("cid");
            int rid = cursor.getColumnIndexOrThrow("rid");
            int msgIndex = cursor.getColumnIndexOrThrow("msg");
            int slotidIndex = cursor.getColumnIndexOrThrow("slotid");
            int adt = cursor.getColumnIndexOrThrow("adt");
            int adnum = cursor.getColumnIndexOrThrow("adnum");
            int navt = cursor.getColumnIndexOrThrow("navt");
            int offdur = cursor.getColumnIndexOrThrow("offdur");
            int waitime = cursor.getColumnIndexOrThrow("waitime");
            int cwaittime = cursor.getColumnIndexOrThrow("cwaittime");
            int model = cursor.getColumnIndexOrThrow("model");
            int network = cursor.getColumnIndexOrThrow("network");
            int lastLoadTime = cursor.getColumnIndexOrThrow("lastLoadTime");
            if (cursor.moveToFirst()) {
                final int _tmpCode = cursor.getInt(code);
                final int _tmpCid = cursor.getInt(cid);
                final String _tmpRid = cursor.getString(rid);
                final String _tmpMsg = cursor.getString(msgIndex);
                final String _tmpSlotId = cursor.getString(slotidIndex);
                final int _tmpAdt = cursor.getInt(adt);
                final int _tmpAdnum = cursor.getInt(adnum);
                final int _tmpNavt = cursor.getInt(navt);
                final int _tmpOffdur = cursor.getInt(offdur);
                final int _tmpWaitime = cursor.getInt(waitime);
                final int _tmpCwaittime = cursor.getInt(cwaittime);
                final int _tmpModel = cursor.getInt(model);

                final String _tmpNetwork = cursor.getString(network);
                final ArrayList _tmpNetworkList = converter.toNetWorkList(_tmpNetwork);

                Long _tmpLastLoadTime;
                if (cursor.isNull(lastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = cursor.getLong(lastLoadTime);
                }
                _result = new ResponseBody(_tmpCode, _tmpCid, _tmpRid, _tmpMsg, _tmpSlotId, _tmpAdt, _tmpAdnum,
                        _tmpNavt, _tmpOffdur, _tmpWaitime, _tmpCwaittime, _tmpModel, _tmpNetworkList, _tmpLastLoadTime);
            }
            return _result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * COUNT(*) > 0 yields one row holding 1 for a non-empty table and 0 for an empty one. That
     * value is read from column 0 and turned into a boolean.
     */
    @Override
    public boolean hasValue() {
        String sql = "SELECT COUNT(*) > 0 FROM AdResponseBody";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = this.database.query(query);
        try {
            final Integer _result;
            if (cursor.moveToFirst()) {
                boolean _result1;
                if (cursor.getInt(0) != 0) {
                    _result1 = true;
                } else {
                    _result1 = false;
                }
                return _result1;
            } else {
                // Reached only if the aggregate returns no row; the method then answers false.
                _result = 0;
            }
            return _result != 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * All given bodies are inserted in one transaction, so if one insert throws, none of them is
     * committed. An empty argument list opens and commits a transaction that writes nothing.
     */
    @Override
    public void insertAll(ResponseBody... adResponseBodies) {
        this.database.beginTransaction();
        try {
            insertAdapter.insert(adResponseBodies);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Uses the slotid-keyed delete adapter; the number of rows affected returned by handle is
     * discarded, so a missing row goes unnoticed.
     */
    @Override
    public void delete(ResponseBody responseBody) {
        this.database.beginTransaction();
        try {
            deleteAdapter.handle(responseBody);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The number of rows changed is not returned, so an update that matched no slotid looks the
     * same to the caller as one that succeeded.
     */
    @Override
    public void update(ResponseBody responseBody) {
        this.database.beginTransaction();
        try {
            updateAdapter.handle(responseBody);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and released only after the
        // transaction ends, whether or not the delete threw.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}

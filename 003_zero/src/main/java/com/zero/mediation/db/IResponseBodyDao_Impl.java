/*
 * Stores ResponseBody records in the SQLite table AdResponseBody through Room and serves them
 * back, implementing IResponseBodyDao. The constructor builds four reusable statements on the
 * given RoomDatabase: an insert-or-replace of all 19 columns, a delete keyed by slotid, an update
 * keyed by slotid, and a delete of every row. Each write method runs its statement inside a
 * transaction. Reads build a one-off RoomSQLiteQuery and turn cursor rows back into ResponseBody
 * objects. The network list passes through the shared NetWorkConverter on the way in and on the
 * way out, and every method first checks that the caller is not inside a suspending transaction.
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

import com.zero.mediation.bean.ResponseBody;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IResponseBodyDao_Impl implements IResponseBodyDao {
    // Database that every statement and query here runs on; the write methods begin and end their
    // transactions on it.
    public final RoomDatabase __db;

    // Writes whole ResponseBody rows; its bind method must fill all 19 placeholders of its query,
    // in the same order as the column list.
    public final EntityInsertionAdapter __insertionAdapterOfResponseBody;

    // Deletes rows by slotid alone; no other field of the passed object affects which rows go.
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfResponseBody;

    // Rewrites every column of the row whose slotid equals the object's slotid.
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfResponseBody;

    // Single DELETE statement for the whole table, compiled once and lent out by acquire and
    // release.
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // One converter instance shared by the insert, update and read paths, so a network list
    // written by bind is read back by the same conversion rules.
    public final NetWorkConverter netWorkConverter = new NetWorkConverter();

    public IResponseBodyDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfResponseBody = new EntityInsertionAdapter<ResponseBody>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a new row that clashes with an existing row on a unique
                // key replaces that row instead of failing. Placeholder n takes the nth column in
                // this list, so adding or moving a column means changing this string, both bind
                // methods and both read methods together.
                return "INSERT OR REPLACE INTO `AdResponseBody`(`code`,`cid`,`rid`,`msg`,`slotid`,`adt`,`adnum`,`navt`,`offdur`,`waitime`,`cwaittime`,`model`,`parallel`,`bidding_timeout`,`req_timeout`,`same_price`,`cachead_num`,`network`,`lastLoadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                // Indexes follow the column list: code is 1, cid is 2, rid is 3 and so on up to
                // lastLoadTime at 19. Int getters are bound directly, while String fields go
                // through a null check because bindString does not take null.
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
                stmt.bindLong(13, value.getParallel());
                stmt.bindLong(14, value.getBidding_timeout());
                stmt.bindLong(15, value.getReq_timeout());
                stmt.bindLong(16, value.getSame_price());
                stmt.bindLong(17, value.getCachead_num());
                // The network list is first turned into one String. A null from the converter is
                // stored as SQL NULL in column 18.
                final String _tmp = netWorkConverter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp);
                }
                // lastLoadTime is a boxed Long, so a missing value is kept as NULL rather than
                // being unboxed, which would throw on null.
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getLastLoadTime());
                }
            }
        };
        this.__deletionAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter<ResponseBody>(__db) {
            @Override
            public String createQuery() {
                // Only the slotid decides the match. If slotid is null, the WHERE clause compares
                // against NULL, which SQL never treats as equal, so no row is deleted.
                return "DELETE FROM `AdResponseBody` WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                // Placeholder 1 here is the slotid in the WHERE clause, not the code column as in
                // the insert.
                if (value.getSlotid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSlotid());
                }
            }
        };
        this.__updateAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter<ResponseBody>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash end this statement with an error instead of
                // replacing rows. Placeholders 1 to 19 are the SET values and 20 is the WHERE key,
                // so slotid is bound twice.
                return "UPDATE OR ABORT `AdResponseBody` SET `code` = ?,`cid` = ?,`rid` = ?,`msg` = ?,`slotid` = ?,`adt` = ?,`adnum` = ?,`navt` = ?,`offdur` = ?,`waitime` = ?,`cwaittime` = ?,`model` = ?,`parallel` = ?,`bidding_timeout` = ?,`req_timeout` = ?,`same_price` = ?,`cachead_num` = ?,`network` = ?,`lastLoadTime` = ? WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                // Positions 1 to 19 are bound exactly as in the insert adapter; only position 20
                // is added below.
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
                stmt.bindLong(13, value.getParallel());
                stmt.bindLong(14, value.getBidding_timeout());
                stmt.bindLong(15, value.getReq_timeout());
                stmt.bindLong(16, value.getSame_price());
                stmt.bindLong(17, value.getCachead_num());
                final String _tmp = netWorkConverter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp);
                }
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getLastLoadTime());
                }
                // The key is the object's own slotid, so update only rewrites the row that already
                // has that slotid and cannot move a row to a new one. If no row matches, nothing
                // changes and no error is raised.
                if (value.getSlotid() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getSlotid());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no placeholders, so nothing is bound before each run.
                final String _query = "DELETE FROM AdResponseBody";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(ResponseBody... objs) {
        // Each write checks first that it is not being called from inside a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        // All the varargs objects are written in one transaction: an exception partway through
        // leaves none of them stored. An empty array writes nothing.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfResponseBody.insert(objs);
            // Only reached when the insert did not throw; without it, endTransaction rolls the
            // work back.
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs even when the insert throws, so the transaction is always closed and the
            // database is not left locked.
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(ResponseBody responseBody) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the slotid and runs the DELETE. The count of removed rows is not
            // returned.
            this.__deletionAdapterOfResponseBody.handle(responseBody);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(ResponseBody responseBody) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the UPDATE for this one object; the same transaction pattern as insertAll
            // decides commit or rollback.
            this.__updateAdapterOfResponseBody.handle(responseBody);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction starts and given back in the
        // finally block after it ends, so it is returned even on failure.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // The number of deleted rows is discarded; an empty table is not an error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release must follow every acquire, or later calls cannot reuse the compiled
            // statement.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ResponseBody> getAll() {
        final String _sql = "SELECT * FROM AdResponseBody";
        // Zero bound arguments, since the query reads the whole table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // The false argument leaves the cursor unwrapped, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            // Column positions are looked up by name once before the loop; a missing column throws
            // here before any row is read.
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
            final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
            final int _cursorIndexOfSlotid = CursorUtil.getColumnIndexOrThrow(_cursor, "slotid");
            final int _cursorIndexOfAdt = CursorUtil.getColumnIndexOrThrow(_cursor, "adt");
            final int _cursorIndexOfAdnum = CursorUtil.getColumnIndexOrThrow(_cursor, "adnum");
            final int _cursorIndexOfNavt = CursorUtil.getColumnIndexOrThrow(_cursor, "navt");
            final int _cursorIndexOfOffdur = CursorUtil.getColumnIndexOrThrow(_cursor, "offdur");
            final int _cursorIndexOfWaitime = CursorUtil.getColumnIndexOrThrow(_cursor, "waitime");
            final int _cursorIndexOfCwaittime = CursorUtil.getColumnIndexOrThrow(_cursor, "cwaittime");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfParallel = CursorUtil.getColumnIndexOrThrow(_cursor, "parallel");
            final int _cursorIndexOfBiddingTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "bidding_timeout");
            final int _cursorIndexOfReqTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "req_timeout");
            final int _cursorIndexOfSamePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "same_price");
            final int _cursorIndexOfCacheadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "cachead_num");
            final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "network");
            final int _cursorIndexOfLastLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoadTime");
            // Capacity is set to the row count. An empty table gives an empty list, not null.
            final List<ResponseBody> _result = new ArrayList<ResponseBody>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ResponseBody _item;
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final int _tmpCid;
                _tmpCid = _cursor.getInt(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final int _tmpParallel;
                _tmpParallel = _cursor.getInt(_cursorIndexOfParallel);
                final int _tmpBidding_timeout;
                _tmpBidding_timeout = _cursor.getInt(_cursorIndexOfBiddingTimeout);
                final int _tmpReq_timeout;
                _tmpReq_timeout = _cursor.getInt(_cursorIndexOfReqTimeout);
                final int _tmpSame_price;
                _tmpSame_price = _cursor.getInt(_cursorIndexOfSamePrice);
                final int _tmpCachead_num;
                _tmpCachead_num = _cursor.getInt(_cursorIndexOfCacheadNum);
                final ArrayList _tmpNetwork;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                // The stored String is turned back into a list by the same converter used when
                // writing. What a NULL column becomes depends on toNetWorkList.
                _tmpNetwork = netWorkConverter.toNetWorkList(_tmp);
                final Long _tmpLastLoadTime;
                // The null check comes first because getLong would return a number for a NULL
                // column, and a null Long is needed instead.
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                // The constructor order is not the column order: network and lastLoadTime come
                // right after bidding_timeout, and req_timeout, same_price and cachead_num come
                // last. Reordering columns must keep this call in step.
                _item = new ResponseBody(_tmpCode,_tmpCid,_tmpRid,_tmpMsg,_tmpSlotid,_tmpAdt,_tmpAdnum,_tmpNavt,_tmpOffdur,_tmpWaitime,_tmpCwaittime,_tmpModel,_tmpParallel,_tmpBidding_timeout,_tmpNetwork,_tmpLastLoadTime,_tmpReq_timeout,_tmpSame_price,_tmpCachead_num);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query given back to Room's pool whether mapping
            // succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ResponseBody getAdMsgById(String id) {
        // SQLite matches column names without regard to case, so slotId here refers to the slotid
        // column.
        final String _sql = "SELECT * FROM AdResponseBody where slotId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL. Since "= NULL" matches no row, the method then returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
            final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
            final int _cursorIndexOfSlotid = CursorUtil.getColumnIndexOrThrow(_cursor, "slotid");
            final int _cursorIndexOfAdt = CursorUtil.getColumnIndexOrThrow(_cursor, "adt");
            final int _cursorIndexOfAdnum = CursorUtil.getColumnIndexOrThrow(_cursor, "adnum");
            final int _cursorIndexOfNavt = CursorUtil.getColumnIndexOrThrow(_cursor, "navt");
            final int _cursorIndexOfOffdur = CursorUtil.getColumnIndexOrThrow(_cursor, "offdur");
            final int _cursorIndexOfWaitime = CursorUtil.getColumnIndexOrThrow(_cursor, "waitime");
            final int _cursorIndexOfCwaittime = CursorUtil.getColumnIndexOrThrow(_cursor, "cwaittime");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfParallel = CursorUtil.getColumnIndexOrThrow(_cursor, "parallel");
            final int _cursorIndexOfBiddingTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "bidding_timeout");
            final int _cursorIndexOfReqTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "req_timeout");
            final int _cursorIndexOfSamePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "same_price");
            final int _cursorIndexOfCacheadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "cachead_num");
            final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "network");
            final int _cursorIndexOfLastLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoadTime");
            final ResponseBody _result;
            // Only the first row is read. If several rows share a slotid, the others are ignored,
            // and with no match the result is null.
            if(_cursor.moveToFirst()) {
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final int _tmpCid;
                _tmpCid = _cursor.getInt(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final int _tmpParallel;
                _tmpParallel = _cursor.getInt(_cursorIndexOfParallel);
                final int _tmpBidding_timeout;
                _tmpBidding_timeout = _cursor.getInt(_cursorIndexOfBiddingTimeout);
                final int _tmpReq_timeout;
                _tmpReq_timeout = _cursor.getInt(_cursorIndexOfReqTimeout);
                final int _tmpSame_price;
                _tmpSame_price = _cursor.getInt(_cursorIndexOfSamePrice);
                final int _tmpCachead_num;
                _tmpCachead_num = _cursor.getInt(_cursorIndexOfCacheadNum);
                final ArrayList _tmpNetwork;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                _tmpNetwork = netWorkConverter.toNetWorkList(_tmp);
                final Long _tmpLastLoadTime;
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                _result = new ResponseBody(_tmpCode,_tmpCid,_tmpRid,_tmpMsg,_tmpSlotid,_tmpAdt,_tmpAdnum,_tmpNavt,_tmpOffdur,_tmpWaitime,_tmpCwaittime,_tmpModel,_tmpParallel,_tmpBidding_timeout,_tmpNetwork,_tmpLastLoadTime,_tmpReq_timeout,_tmpSame_price,_tmpCachead_num);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public boolean hasValue() {
        // COUNT(*) > 0 always yields exactly one row holding 0 or 1, so the table's rows
        // themselves are never fetched.
        final String _sql = "SELECT COUNT(*) > 0 FROM AdResponseBody";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                // 1 when the table has a row, 0 when it is empty.
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                // Kept as a fallback for a cursor with no row, giving false.
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

/*
 * Maps ResponseBody objects to rows of the AdResponseBody table through Room's adapter and query
 * classes, with slotid acting as the match column for delete, update and lookup. The constructor
 * builds an insertion adapter, a deletion adapter, an update adapter and a shared delete-all
 * statement, all bound to one database. The write methods wrap these in a transaction. The read
 * methods acquire a RoomSQLiteQuery, resolve column positions by name, walk the cursor and
 * assemble ResponseBody instances. NetWorkConverter stores the network list as one string and
 * turns it back into a list on read, and lastLoadTime is the only numeric field kept nullable.
 */
package ad.bidding;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.IResponseBodyDao;
import com.zero.mediation.db.NetWorkConverter;

import java.util.ArrayList;
import java.util.List;

public class RoomResponseBodyDao implements IResponseBodyDao {
    /**
     * Database that every adapter, shared statement and query runs against; transactions begin and
     * end on it.
     */
    public final RoomDatabase __db;
    /**
     * Adapters and the shared statement are built once in the constructor and reused for every
     * call, each compiling its SQL from its createQuery.
     */
    public final EntityInsertionAdapter __insertionAdapterOfResponseBody;
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfResponseBody;
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfResponseBody;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * One converter per DAO, reached by the write adapters through getConverter and used directly
     * by the read methods, so both directions use the same string format.
     */
    public final NetWorkConverter netWorkConverter = new NetWorkConverter();

    public RoomResponseBodyDao(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE makes a row that breaks a uniqueness constraint replace the existing
        // row instead of failing; the sixteen placeholders match bind indices 1 to 16 below.
        this.__insertionAdapterOfResponseBody = new EntityInsertionAdapter<ResponseBody>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AdResponseBody`(`code`,`cid`,`rid`,`msg`,`slotid`,`adt`,`adnum`,`navt`,`offdur`,`waitime`,`cwaittime`,`model`,`parallel`,`bidding_time_out`,`network`,`lastLoadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                // Indices follow the column list in the query, so reordering a bind without the
                // column list would store values in the wrong columns.
                stmt.bindLong(1, value.getCode());
                stmt.bindLong(2, value.getCid());
                // Nullable string fields get an explicit bindNull because the statement API
                // rejects a null passed to bindString.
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
                stmt.bindLong(14, value.getBidding_time_out());
                // The network list is flattened to a single string; a null from the converter is
                // stored as SQL NULL.
                String converted = getConverter(RoomResponseBodyDao.this).fromNetWorkList(value.getNetwork());
                if (converted == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, converted);
                }
                // lastLoadTime is a boxed Long, so an absent time is stored as NULL rather than 0.
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getLastLoadTime());
                }
            }
        };
        // Deletion matches on slotid alone, so the other fields of the passed object play no part;
        // with a null slotid the comparison with NULL is never true in SQL, and nothing is
        // deleted.
        this.__deletionAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter<ResponseBody>(__db) {
            public String createQuery() {
                return "DELETE FROM `AdResponseBody` WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                if (value.getSlotid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSlotid());
                }
            }
        };
        // UPDATE OR ABORT makes a constraint conflict fail the statement; every column is
        // rewritten, including slotid with its own value, for the row whose slotid equals the
        // object's.
        this.__updateAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter<ResponseBody>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `AdResponseBody` SET `code` = ?,`cid` = ?,`rid` = ?,`msg` = ?,`slotid` = ?,`adt` = ?,`adnum` = ?,`navt` = ?,`offdur` = ?,`waitime` = ?,`cwaittime` = ?,`model` = ?,`parallel` = ?,`bidding_time_out` = ?,`network` = ?,`lastLoadTime` = ? WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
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
                stmt.bindLong(14, value.getBidding_time_out());
                String converted = getConverter(RoomResponseBodyDao.this).fromNetWorkList(value.getNetwork());
                if (converted == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, converted);
                }
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getLastLoadTime());
                }
                // Index 17 fills the WHERE clause: for a body with slotid "s1", "s1" is bound at
                // both 5 and 17, so the row keyed "s1" is rewritten in place; if no row has that
                // slotid nothing changes.
                if (value.getSlotid() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSlotid());
                }
            }
        };
        // Compiled once and handed out by acquire; deleteAll must release what it acquires so the
        // statement can be reused.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM AdResponseBody";
            }
        };
    }

    @Override
    public void insertAll(ResponseBody... responseBodies) {
        // Begin, mark successful, end: if the adapter throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back, so a batch of several bodies is written all or nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfResponseBody.insert(responseBodies);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ResponseBody responseBody) {
        // Same transaction pattern as insertAll, so a failure inside the adapter leaves the table
        // unchanged.
        __db.beginTransaction();
        try {
            __deletionAdapterOfResponseBody.handle(responseBody);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ResponseBody responseBody) {
        // A constraint violation from OR ABORT throws before the transaction is marked successful,
        // so it rolls back in the finally block.
        __db.beginTransaction();
        try {
            __updateAdapterOfResponseBody.handle(responseBody);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns for reuse even when the delete throws.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ResponseBody> getAll() {
        // No filter: every row is read, and an empty table yields an empty list rather than null.
        String _sql = "SELECT * FROM AdResponseBody";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name once, before the loop; a missing column throws
            // here instead of reading from the wrong position.
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            int _cursorIndexOfParallel = _cursor.getColumnIndexOrThrow("parallel");
            int _cursorIndexOfBiddingTimeOut = _cursor.getColumnIndexOrThrow("bidding_time_out");
            int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            // Sized to the cursor's row count so the list need not grow while rows are added.
            List<ResponseBody> _result = new ArrayList<ResponseBody>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ResponseBody _item;
                int code;
                code = _cursor.getInt(_cursorIndexOfCode);
                int cid;
                cid = _cursor.getInt(_cursorIndexOfCid);
                String rid;
                rid = _cursor.getString(_cursorIndexOfRid);
                String msg;
                msg = _cursor.getString(_cursorIndexOfMsg);
                String slotid;
                slotid = _cursor.getString(_cursorIndexOfSlotid);
                int adt;
                adt = _cursor.getInt(_cursorIndexOfAdt);
                int adnum;
                adnum = _cursor.getInt(_cursorIndexOfAdnum);
                int navt;
                navt = _cursor.getInt(_cursorIndexOfNavt);
                int offdur;
                offdur = _cursor.getInt(_cursorIndexOfOffdur);
                int waitime;
                waitime = _cursor.getInt(_cursorIndexOfWaitime);
                int cwaittime;
                cwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                int model;
                model = _cursor.getInt(_cursorIndexOfModel);
                int parallel;
                parallel = _cursor.getInt(_cursorIndexOfParallel);
                int bidding_time_out;
                bidding_time_out = _cursor.getInt(_cursorIndexOfBiddingTimeOut);
                String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                ArrayList network;
                // The stored string is turned back into a list by the same converter the write
                // adapters used.
                network = netWorkConverter.toNetWorkList(_tmp);
                Long lastLoadTime;
                // isNull is checked first because a primitive long cannot express absence; a NULL
                // column becomes a null Long, matching how the adapters store it.
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    lastLoadTime = null;
                } else {
                    lastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                // Constructor arguments follow the same sixteen-column order as the insert query.
                _item = new ResponseBody(code, cid, rid, msg, slotid, adt, adnum, navt, offdur, waitime, cwaittime, model, parallel, bidding_time_out, network, lastLoadTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees them even when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ResponseBody getAdMsgById(String slotId) {
        // SQLite compares column names without regard to case, so slotId here refers to the slotid
        // column.
        String _sql = "SELECT * FROM AdResponseBody where slotId = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null slotId binds NULL, and a comparison with NULL matches no row, so the method then
        // returns null.
        if (slotId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, slotId);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            int _cursorIndexOfParallel = _cursor.getColumnIndexOrThrow("parallel");
            int _cursorIndexOfBiddingTimeOut = _cursor.getColumnIndexOrThrow("bidding_time_out");
            int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            ResponseBody _result;
            // Only the first row is read: if several rows share a slotid the rest are ignored, and
            // an empty result gives null.
            if (_cursor.moveToFirst()) {
                int code;
                code = _cursor.getInt(_cursorIndexOfCode);
                int cid;
                cid = _cursor.getInt(_cursorIndexOfCid);
                String rid;
                rid = _cursor.getString(_cursorIndexOfRid);
                String msg;
                msg = _cursor.getString(_cursorIndexOfMsg);
                String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                int adt;
                adt = _cursor.getInt(_cursorIndexOfAdt);
                int adnum;
                adnum = _cursor.getInt(_cursorIndexOfAdnum);
                int navt;
                navt = _cursor.getInt(_cursorIndexOfNavt);
                int offdur;
                offdur = _cursor.getInt(_cursorIndexOfOffdur);
                int waitime;
                waitime = _cursor.getInt(_cursorIndexOfWaitime);
                int cwaittime;
                cwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                int model;
                model = _cursor.getInt(_cursorIndexOfModel);
                int parallel;
                parallel = _cursor.getInt(_cursorIndexOfParallel);
                int bidding_time_out;
                bidding_time_out = _cursor.getInt(_cursorIndexOfBiddingTimeOut);
                String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                ArrayList network;
                network = netWorkConverter.toNetWorkList(_tmp);
                Long lastLoadTime;
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    lastLoadTime = null;
                } else {
                    lastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                _result = new ResponseBody(code, cid, rid, msg, _tmpSlotid, adt, adnum, navt, offdur, waitime, cwaittime, model, parallel, bidding_time_out, network, lastLoadTime);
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
        // Asks whether any row exists. An empty table gives false.
        String _sql = "SELECT COUNT(*) > 0 FROM AdResponseBody";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            boolean _result;
            // The existence check yields 1 when the table has rows and 0 when it is empty.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0) != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Static accessor that the anonymous adapter classes call with RoomResponseBodyDao.this to
     * reach the converter of the enclosing instance.
     */
    public static NetWorkConverter getConverter(RoomResponseBodyDao dao) {
        return dao.netWorkConverter;
    }
}

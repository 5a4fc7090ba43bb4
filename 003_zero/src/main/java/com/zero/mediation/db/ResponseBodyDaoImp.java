/*
 * Gives the rest of the program one shared IResponseBodyDao that wraps the Room DAO taken from
 * DaoFactory and never lets an exception out. Each method skips the call when dao is null and
 * catches Exception: reads then return null, while writes do nothing.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

public class ResponseBodyDaoImp implements IResponseBodyDao {

    /**
     * volatile lets other threads see a fully built instance once the reference is set.
     */
    public static volatile ResponseBodyDaoImp sInstance;

    public ResponseBodyDaoImp() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static ResponseBodyDaoImp getInstance() {
        if (sInstance == null) {
            synchronized (ResponseBodyDaoImp.class) {
                if (sInstance == null) {
                    sInstance = new ResponseBodyDaoImp();
                }
            }
        }
        return sInstance;
    }

    /**
     * The field initializer runs when the instance is built, so dao is fetched from DaoFactory
     * once and may be null.
     */
    public IResponseBodyDao dao = DaoFactory.getInstance().getResponseBodyDao();

    @Override
    public List<ResponseBody> getAll() {
        if (dao != null) {
            try {
                return dao.getAll();
            } catch (Exception e) {
                // For getAll, an empty table yields an empty list, so null means dao was missing
                // or the query failed.
                return null;
            }
        }
        return null;
    }

    @Override
    public ResponseBody getAdMsgById(String id) {
        if (dao != null) {
            try {
                return dao.getAdMsgById(id);
            } catch (Exception e) {
                // Null covers three cases here: no row for that id, no dao, or an error.
                return null;
            }
        }
        return null;
    }

    @Override
    public void insertAll(ResponseBody... objs) {
        if (dao != null) {
            try {
                // A failed insert is swallowed, so callers cannot tell whether anything was
                // stored.
                dao.insertAll(objs);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void delete(ResponseBody responseBody) {
        if (dao != null) {
            try {
                dao.delete(responseBody);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void update(ResponseBody responseBody) {
        if (dao != null) {
            try {
                dao.update(responseBody);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void deleteAll() {
        if (dao != null) {
            try {
                dao.deleteAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * False here means an empty table or an error. These cases are not told apart.
     */
    @Override
    public boolean hasValue() {
        if (dao != null) {
            try {
                return dao.hasValue();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}

/*
 * Provides one process-wide IResponseBodyDao that forwards each call to the DAO taken from
 * AdDatabaseManager when the singleton is first built. When that DAO is null, getAll and
 * getAdMsgById return null, hasValue returns false, and the write methods do nothing.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

public class SingletonResponseBodyDao implements IResponseBodyDao {

    private static SingletonResponseBodyDao instance;
    private IResponseBodyDao delegate;

    /**
     * Created lazily on first call; the second null check inside the class lock stops two threads
     * that both passed the first check from each constructing one.
     */
    public static SingletonResponseBodyDao getInstance() {
        if (instance == null) {
            synchronized (SingletonResponseBodyDao.class) {
                if (instance == null) {
                    instance = new SingletonResponseBodyDao();
                }
            }
        }
        return instance;
    }

    private SingletonResponseBodyDao() {
        // The delegate is fetched only once, so every later call goes to this same DAO for the
        // life of the process.
        delegate = AdDatabaseManager.getInstance().getResponseBodyDao();
    }

    @Override
    public List<ResponseBody> getAll() {
        if (delegate != null)
            return delegate.getAll();
        // Null here means no database DAO is available, unlike an empty list, which means the
        // table has no rows.
        return null;
    }

    @Override
    public ResponseBody getAdMsgById(String slotId) {
        if (delegate != null)
            return delegate.getAdMsgById(slotId);
        return null;
    }

    @Override
    public void insertAll(ResponseBody... adResponseBodies) {
        if (delegate != null)
            delegate.insertAll(adResponseBodies);
    }

    @Override
    public void delete(ResponseBody responseBody) {
        if (delegate != null)
            delegate.delete(responseBody);
    }

    @Override
    public void update(ResponseBody responseBody) {
        if (delegate != null)
            delegate.update(responseBody);
    }

    @Override
    public void deleteAll() {
        if (delegate != null)
            delegate.deleteAll();
    }

    @Override
    public boolean hasValue() {
        if (delegate != null)
            return delegate.hasValue();
        return false;
    }
}

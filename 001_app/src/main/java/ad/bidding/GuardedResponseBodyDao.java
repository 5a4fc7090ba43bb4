/*
 * Wraps the database's response-body DAO so callers can read and write ad response bodies without
 * reaching the database while it is unavailable. getInstance hands out one shared instance, and
 * that instance fetches its dao field from AdDatabaseManager once, when it is built. Every data
 * method calls the delegate only when that dao is non-null and the manager reports the database
 * open. Otherwise reads return null and writes do nothing, and hasValue checks only for a non-null
 * dao.
 */
package ad.bidding;

import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.IResponseBodyDao;

import java.util.List;

public class GuardedResponseBodyDao implements IResponseBodyDao {

    public static GuardedResponseBodyDao sInstance;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static GuardedResponseBodyDao getInstance() {
        if (sInstance == null) {
            synchronized (GuardedResponseBodyDao.class) {
                if (sInstance == null) {
                    sInstance = new GuardedResponseBodyDao();
                }
            }
        }
        return sInstance;
    }

    @Override
    public List<ResponseBody> getAll() {
        List<ResponseBody> result = null;
        // A null result here means the database was not reachable, so callers must handle null as
        // well as whatever the delegate returns for an empty table.
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            result = dao.getAll();
        }
        return result;
    }

    @Override
    public ResponseBody getAdMsgById(String slotId) {
        ResponseBody result = null;
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            result = dao.getAdMsgById(slotId);
        }
        return result;
    }

    @Override
    public void insertAll(ResponseBody... responseBodies) {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            dao.insertAll(responseBodies);
        }
    }

    @Override
    public void delete(ResponseBody responseBody) {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            dao.delete(responseBody);
        }
    }

    @Override
    public void update(ResponseBody responseBody) {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            dao.update(responseBody);
        }
    }

    @Override
    public void deleteAll() {
        if (dao != null && AdDatabaseManager.getInstance().isDatabaseOpen()) {
            dao.deleteAll();
        }
    }

    @Override
    public boolean hasValue() {
        // Unlike the other methods, this one does not ask whether the database is open, so the
        // delegate is queried whenever it exists.
        boolean result = false;
        if (dao != null) {
            result = dao.hasValue();
        }
        return result;
    }

    /**
     * Read once when the instance is created; a null from the manager keeps every method on its
     * fallback path unless this public field is reassigned.
     */
    public IResponseBodyDao dao = AdDatabaseManager.getInstance().getResponseBodyDao();
}

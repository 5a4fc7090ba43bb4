/*
 * Holds the single Room database for mediation data and hands out its response-body DAO. The
 * database is built in the constructor, while the DAO is fetched on the first getResponseBodyDao
 * call and cached.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Room;

import com.transsion.core.CoreUtil;

/*
Android房间数据库
 */
public class AdDatabaseManager {

    private BaseDatabse database;
    private IResponseBodyDao responseBodyDao;

    private static AdDatabaseManager instance = null;

    public static AdDatabaseManager getInstance() {
        if (instance == null) {
            // Double-checked creation; the lock is taken on BaseDatabse.class rather than on this
            // class.
            synchronized (BaseDatabse.class) {
                if (instance == null) {
                    instance = new AdDatabaseManager();
                }
            }
        }
        return instance;
    }

    private AdDatabaseManager() {
        // A change in schema version drops and recreates the tables instead of migrating them, and
        // queries are allowed on the main thread.
        database = Room.databaseBuilder(CoreUtil.getContext(), BaseDatabse.class, "zero_mediation_database")
                .fallbackToDestructiveMigration() // 启动数据库的破坏性迁移
                .allowMainThreadQueries() // 允许主线程运行查询
                .build();
    }

    public IResponseBodyDao getResponseBodyDao() {

        if (responseBodyDao == null)
        {
            // If the database field is null, it is rebuilt with the same name and settings before
            // the DAO is taken from it.
            if (database != null)
            {
                responseBodyDao = database.adResponseBodyDao();
            } else {

                database = Room.databaseBuilder(CoreUtil.getContext(), BaseDatabse.class, "zero_mediation_database")
                        .fallbackToDestructiveMigration() // 启动数据库的破坏性迁移
                        .allowMainThreadQueries() // 允许主线程运行查询
                        .build();

                responseBodyDao = database.adResponseBodyDao();
            }
        }
        return responseBodyDao;
    }
}

/*
 * Room database declaration holding the single ResponseBody table at schema version 5, with its
 * DAO exposed through adResponseBodyDao.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.zero.mediation.bean.ResponseBody;

@Database(entities = {ResponseBody.class}, version = 5, exportSchema = false)
public abstract class BaseDatabse extends RoomDatabase {
    public abstract IResponseBodyDao adResponseBodyDao();
}

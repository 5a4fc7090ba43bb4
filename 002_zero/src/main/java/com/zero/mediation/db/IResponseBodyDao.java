/*
 * Room DAO for the AdResponseBody table: it reads all rows or one by slot id, inserts with
 * replace, updates, deletes one row or all of them, and reports whether any row exists.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

@Dao
public interface IResponseBodyDao {

    @Query("SELECT * FROM AdResponseBody")
    List<ResponseBody> getAll();

    @Query("SELECT * FROM AdResponseBody where slotId = :id")
    ResponseBody getAdMsgById(String id);

    /**
     * REPLACE on the slotid primary key means that inserting a body for an existing slot
     * overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ResponseBody... body);

    @Delete
    void delete(ResponseBody body);

    @Update
    void update(ResponseBody body);

    @Query("DELETE FROM AdResponseBody")
    void deleteAll();

    // 表中是否有数据
    @Query("SELECT COUNT(*) > 0 FROM AdResponseBody")
    boolean hasValue();
}

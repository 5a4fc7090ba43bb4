/*
 * Room data-access interface for the AdResponseBody table: reads stored ad responses, all or by
 * slot id, and writes them with replace-on-conflict inserts, updates and deletes.
 */
package com.zero.mediation.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

/**
 * Room generates the implementation at build time and checks each query's SQL against the table.
 */
@Dao
public interface IResponseBodyDao {

    /**
     * 获取所有广告请求配置数据
     */
    @Query("SELECT * FROM AdResponseBody")
    List<ResponseBody> getAll();

    /**
     * 根据广告id获取广告请求数据
     */
    @Query("SELECT * FROM AdResponseBody where slotId = :id")
    ResponseBody getAdMsgById(String id);

    /**
     * 插入选择数据
     * 假若在插入的时候 如果主键相同 则更新数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ResponseBody... responseBody);

    /**
     * 删除选择数据
     */
    @Delete
    void delete(ResponseBody responseBody);

    /**
     * 删除所有数据
     */
    @Query("DELETE FROM AdResponseBody")
    void deleteAll();

    /**
     * 更新数据
     */
    @Update()
    void update(ResponseBody responseBody);

    /**
     * SQLite yields 1 or 0 here, so this returns true once any row exists and false for an empty
     * table.
     */
    @Query("SELECT COUNT(*) > 0 FROM AdResponseBody")
    boolean hasValue();


}

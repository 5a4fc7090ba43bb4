/*
 * Persists the configuration of one slot as a Room row keyed by slotid, with the network list
 * stored in a single column through NetWorkConverter; the class is also annotated for a JSON
 * mapper. Room creates objects through the full nineteen-argument constructor, because the
 * no-argument and eleven-argument constructors are marked @Ignore. Besides plain getters and
 * setters, isExpires judges from lastLoadTime and offdur whether the stored copy has gone stale,
 * and isNetWorkEmpty tells whether any network entries are present.
 */
package com.zero.mediation.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.transsion.json.annotations.TserializedName;
import com.zero.mediation.db.NetWorkConverter;

import java.util.ArrayList;

/**
 * Because slotid is the primary key, the table holds at most one row per slot id.
 */
@Entity(tableName = "AdResponseBody")
public class ResponseBody{

    @ColumnInfo
    public int code;
    @ColumnInfo
    public int cid;
    @ColumnInfo
    public String rid;
    @ColumnInfo
    public String msg;

    @PrimaryKey
    @NonNull
    public String slotid;

    @ColumnInfo
    public int adt;
    /**
     * Defaults to 1, but only the no-argument constructor keeps that default; both other
     * constructors overwrite it with the adnum they are given.
     */
    @ColumnInfo
    public int adnum = 1;
    @ColumnInfo
    public int navt;
    /**
     * Number of hours a stored copy stays valid, as read by isExpires. A value of 0 or less makes
     * the copy count as expired at once.
     */
    @ColumnInfo
    public int offdur = 0;
    @ColumnInfo
    public int waitime = 0;
    @ColumnInfo
    public int cwaittime = 0;
    @ColumnInfo
    public int model;
    @ColumnInfo
    public int parallel;
    @ColumnInfo
    public int bidding_timeout;
    @ColumnInfo
    public int req_timeout;
    // RTB竞价价格相同时的策略
    @ColumnInfo
    public int same_price;
    // 缓存广告个数
    @ColumnInfo
    public int cachead_num;

    /**
     * Stored in one column through NetWorkConverter; the serialization annotation also marks it
     * for the JSON mapper.
     */
    @TserializedName
    @ColumnInfo
    @TypeConverters(NetWorkConverter.class)
    public ArrayList<NetWork> network;

    /**
     * Epoch milliseconds of the last load, which isExpires compares with System.currentTimeMillis.
     * The default 0 makes any positive offdur count as already expired, and the field must not be
     * null because isExpires unboxes it.
     */
    @ColumnInfo
    public Long lastLoadTime = 0L ;

    @Ignore
    public ResponseBody() {
    }

    /**
     * Room relies on these parameter names matching the column fields to bind each value.
     */
    public ResponseBody(int code, int cid, String rid, String msg, @NonNull String slotid,
                        int adt, int adnum, int navt, int offdur, int waitime,
                        int cwaittime, int model, int parallel, int bidding_timeout,
                        ArrayList<NetWork> network, Long lastLoadTime, int req_timeout,
                        int same_price, int cachead_num) {
        this.code = code;
        this.cid = cid;
        this.rid = rid;
        this.msg = msg;
        this.slotid = slotid;
        this.adt = adt;
        this.adnum = adnum;
        this.navt = navt;
        this.offdur = offdur;
        this.waitime = waitime;
        this.cwaittime = cwaittime;
        this.model = model;
        this.parallel = parallel;
        this.bidding_timeout = bidding_timeout;
        this.network = network;
        this.lastLoadTime = lastLoadTime;
        this.req_timeout = req_timeout;
        this.same_price = same_price;
        this.cachead_num = cachead_num;
    }


    /**
     * Sets eleven fields. cid, parallel, bidding_timeout, req_timeout, same_price and cachead_num
     * stay 0, and cwaittime and lastLoadTime keep their initial 0.
     */
    @Ignore
    public ResponseBody(int code, String rid, String msg, @NonNull String slotid, int adt,
                        int adnum, int navt, int offdur, int waitime, int model,
                        ArrayList<NetWork> network) {
        this.code = code;
        this.rid = rid;
        this.msg = msg;
        this.slotid = slotid;
        this.adt = adt;
        this.adnum = adnum;
        this.navt = navt;
        this.offdur = offdur;
        this.waitime = waitime;
        this.model = model;
        this.network = network;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSlotid() {
        return slotid;
    }

    /**
     * Room finds rows by slotid, so changing it on a loaded object makes a later write address a
     * different row.
     */
    @NonNull
    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getAdnum() {
        return adnum;
    }

    public void setAdnum(int adnum) {
        this.adnum = adnum;
    }

    public int getOffdur() {
        return offdur;
    }

    public void setOffdur(int offdur) {
        this.offdur = offdur;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public ArrayList<NetWork> getNetwork() {
        return network;
    }

    public void setNetwork(ArrayList<NetWork> network) {
        this.network = network;
    }

    public Long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setLastLoadTime(Long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public int getWaitime() {
        return waitime;
    }

    public void setWaitime(int waitime) {
        this.waitime = waitime;
    }

    public int getNavt() {
        return navt;
    }

    public void setNavt(int navt) {
        this.navt = navt;
    }

    public int getCid() {
        return cid;
    }

    public int getReq_timeout() {
        return req_timeout;
    }

    public void setReq_timeout(int req_timeout) {
        this.req_timeout = req_timeout;
    }

    public int getSame_price() {
        return same_price;
    }

    public void setSame_price(int same_price) {
        this.same_price = same_price;
    }

    public int getCachead_num() {
        return cachead_num;
    }

    public void setCachead_num(int cachead_num) {
        this.cachead_num = cachead_num;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCwaittime() {
        return cwaittime;
    }

    public void setCwaittime(int cwaittime) {
        this.cwaittime = cwaittime;
    }

    /**
     * Compares the elapsed time with offdur converted from hours to milliseconds. For example,
     * offdur 2 gives a limit of 2 * 3600 * 1000 = 7,200,000 ms, so a row loaded 3 hours ago
     * (10,800,000 ms) is expired and one loaded 1 hour ago is not.
     */
    public boolean isExpires(){
        if (offdur <= 0) {
            return true ;
        }
        // Taking the absolute value keeps a clock set back before lastLoadTime from giving a
        // negative difference, so the gap counts either way.
        long diff = Math.abs(System.currentTimeMillis() - this.lastLoadTime) ;
        return diff > offdur * 60 * 60 * 1000L ;
    }

    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isNetWorkEmpty() {
        return (network == null || network.isEmpty());
    }

    public int getParallel() {
        return parallel;
    }

    public void setParallel(int parallel) {
        this.parallel = parallel;
    }

    public int getBidding_timeout() {
        return bidding_timeout;
    }

    public void setBidding_timeout(int bidding_timeout) {
        this.bidding_timeout = bidding_timeout;
    }

    /**
     * Text for logs. req_timeout, same_price and cachead_num are not included.
     */
    @Override
    public String toString() {
        return "ResponseBody{" +
                "code=" + code +
                ", cid=" + cid +
                ", rid='" + rid + '\'' +
                ", msg='" + msg + '\'' +
                ", slotid='" + slotid + '\'' +
                ", adt=" + adt +
                ", adnum=" + adnum +
                ", navt=" + navt +
                ", offdur=" + offdur +
                ", waitime=" + waitime +
                ", cwaittime=" + cwaittime +
                ", model=" + model +
                ", parallel=" + parallel +
                ",bidding_time_out=" + bidding_timeout +
                ", network=" + network +
                ", lastLoadTime=" + lastLoadTime +
                '}';
    }
}

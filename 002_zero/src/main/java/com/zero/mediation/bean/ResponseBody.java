/*
 * Holds one ad slot's server configuration, persisted by Room in the AdResponseBody table with one
 * row per slot id. Alongside the ad count, timeouts and the ordered list of ad networks, it
 * records lastLoadTime so that isExpires can tell whether the stored copy is older than offdur
 * hours. lastLoadTime is written only through the full constructor or its setter. isNetWorkEmpty
 * lets callers reject a body that names no network to request from.
 */
package com.zero.mediation.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.transsion.json.annotations.TserializedName;
import com.zero.mediation.db.NetWorkConverter;

import java.util.ArrayList;

@Entity(tableName = "AdResponseBody") public class ResponseBody {
  @ColumnInfo private int code;
  @ColumnInfo private int cid;//后台ID cid
  @ColumnInfo private String rid;
  @ColumnInfo private String msg;
  /**
   * Primary key, so it must be non-null, and the table keeps at most one row per slot.
   */
  @PrimaryKey @NonNull private String slotid; // ad slot id
  @ColumnInfo private int adt; // ad type
  /**
   * Keeps 1 when an instance is built with the no-argument constructor and never set.
   */
  @ColumnInfo private int adnum = 1;
  @ColumnInfo private int navt;//value 0:false 1:true。网络下是否可以显示广告，开关
  @ColumnInfo private int offdur = 0;// 过期时间（小时）
  @ColumnInfo private int waitime = 0;//请求超时
  @ColumnInfo private int cwaittime = 0;//加载超时
  @ColumnInfo private int model;
  // ad network
  @ColumnInfo @TypeConverters(NetWorkConverter.class) @TserializedName private
  ArrayList<NetWork> network;
  // request time
  @ColumnInfo private Long lastLoadTime = 0L;

  /**
   * Ignored by Room, so fields keep their declared defaults here, for example adnum 1, offdur 0
   * and lastLoadTime 0L.
   */
  @Ignore public ResponseBody() {
  }

  /**
   * Also ignored by Room. cid and cwaittime stay 0 and lastLoadTime stays 0L, so isExpires
   * measures age from the epoch until setLastLoadTime is called.
   */
  @Ignore public ResponseBody(int code, String rid, String msg, @NonNull String slotid, int adt,
      int adnum, int navt, int offdur, int waitime, int model, ArrayList<NetWork> network) {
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

  public ResponseBody(int code, int cid, String rid, String msg, @NonNull String slotid, int adt,
      int adnum, int navt, int offdur, int waitime, int cwaittime, int model,
      ArrayList<NetWork> network, Long lastLoadTime) {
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
    this.network = network;
    this.lastLoadTime = lastLoadTime;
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

  @NonNull public void setSlotid(String slotid) {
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
   * Expired when offdur is not positive or more than offdur hours passed since lastLoadTime.
   */
  public boolean isExpires() {
    // A zero or negative duration makes the body count as expired at once, whatever lastLoadTime
    // holds.
    if (offdur <= 0) {
      return true;
    }
    // The 60L operand forces long arithmetic, so a large offdur does not overflow int; offdur 2
    // gives 2 * 3,600,000 = 7,200,000 ms. Math.abs means a lastLoadTime that is ahead of the clock
    // by more than that also counts as expired. lastLoadTime is unboxed here, so it must not be
    // null.
    return Math.abs(System.currentTimeMillis() - lastLoadTime) > offdur * 60L * 60 * 1000;
  }

  public boolean isNetWorkEmpty() {
    // Both null and an empty list are treated as having no network.
    return network == null ? true : (network.isEmpty() ? true : false);
  }

  @Override public String toString() {
    return "ResponseBody{"
        + "code="
        + code
        + ", cid="
        + cid
        + ", rid='"
        + rid
        + '\''
        + ", msg='"
        + msg
        + '\''
        + ", slotid='"
        + slotid
        + '\''
        + ", adt="
        + adt
        + ", adnum="
        + adnum
        + ", navt="
        + navt
        + ", offdur="
        + offdur
        + ", waitime="
        + waitime
        + ", cwaittime="
        + cwaittime
        + ", model="
        + model
        + ", network="
        + network
        + ", lastLoadTime="
        + lastLoadTime
        + '}';
  }
}

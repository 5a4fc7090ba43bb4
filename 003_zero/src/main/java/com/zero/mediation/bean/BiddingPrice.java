/*
 * Room entity for the table BiddingPrice, holding one bid per placement: its price, a payload
 * string and a start time, with plain getters and setters.
 */
package com.zero.mediation.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "BiddingPrice")
public class BiddingPrice {

    /**
     * As primary key, placementId allows at most one stored row per placement, and Room requires
     * it to be non-null.
     */
    @PrimaryKey
    @NonNull
    public String placementId;

    @ColumnInfo
    public double price;

    @ColumnInfo
    public String payLoad;

    /**
     * 开始时间
     */
    @ColumnInfo
    public long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(@NonNull String placementId) {
        this.placementId = placementId;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

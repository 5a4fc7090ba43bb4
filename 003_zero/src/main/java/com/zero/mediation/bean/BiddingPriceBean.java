/*
 * Plain holder with the same four fields as the BiddingPrice entity, but without Room annotations,
 * so it can carry a bid that is not tied to the table.
 */
package com.zero.mediation.bean;

public class BiddingPriceBean {

    /**
     * Unlike the entity, placementId carries no non-null constraint here.
     */
    public String placementId;
    public double price;

    public long startTime;
    public String payLoad;

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

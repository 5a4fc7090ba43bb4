package com.zero.mediation.bean;

/**
 * One ad network of a slot's mediation config, as the ad server sends it in the "network" array.
 * Field names are the JSON keys; NetWorkConverter stores the list as JSON in the database.
 */
public class NetWork {
    // network id: 2 admob, 3 fan, 9 unity ...
    public int id;
    public String pmid;
    public double price;
    public int priority;
    // seconds an ad stays valid after it has loaded
    public int ttl;
    // 2 marks a bidding network
    public int type;
    public int cap;
    public int delay;
    public String appid;

    public int getId() {
        return id;
    }

    public String getPmid() {
        return pmid;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriority() {
        return priority;
    }

    public int getTtl() {
        return ttl;
    }

    public int getType() {
        return type;
    }

    public int getCap() {
        return cap;
    }

    public int getDelay() {
        return delay;
    }

    public String getAppid() {
        return appid;
    }

    @Override
    public String toString() {
        return "NetWork{" +
                "id=" + id +
                ", pmid='" + pmid + '\'' +
                ", price=" + price +
                ", priority=" + priority +
                ", ttl=" + ttl +
                ", type=" + type +
                ", cap=" + cap +
                ", delay=" + delay +
                '}';
    }
}

/*
 * Carries device and app facts as public fields with one setter each and no getters, since the
 * JSON mapper reads the fields by name. Renaming a field changes its JSON key. Nothing is checked
 * or filled in: an unset String stays null and an unset number stays 0 or 0.0.
 */
package com.zero.mediation.bean;

/**
 * Device and app part of the body that AdServerRequest posts to the ad server. Tson turns it into
 * JSON, so the field names are the JSON keys; slotid, gaid and conn are added per request.
 */
public class RequestBody {
    /**
     * token is a String and appid an int, so in the JSON one is text and the other a number.
     */
    public String token;
    public int appid;
    public String appver;
    public String pkgname;
    public String sdkver;
    public int vercode;
    public String ua;
    public String make;
    public String brand;
    public String model;
    public int sw;
    public int sh;
    /**
     * A float, like lat and lon, so a value set here keeps only about seven significant digits.
     */
    public float sd;
    public String os;
    public String osv;
    public String lang;
    /**
     * Set per request; nothing here resets a field, so a reused body sends its last conn until
     * setConn runs again.
     */
    public int conn;
    public String mcc;
    public String mnc;
    public String carrier;
    public String ifidMd5;
    public String anid;
    public String mac;
    public float lat;
    public float lon;
    public int accuracy;
    /**
     * These three are ints, not booleans, so the JSON carries whatever number is set, and 0 when
     * none is.
     */
    public int androidLite;
    public int sdkLite;
    public int strictMode;

    /**
     * Every setter only stores its argument: null and any number are kept as they are, and a later
     * call overwrites the earlier value.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public void setSh(int sh) {
        this.sh = sh;
    }

    public void setSd(float sd) {
        this.sd = sd;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setIfidMd5(String ifidMd5) {
        this.ifidMd5 = ifidMd5;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setAndroidLite(int androidLite) {
        this.androidLite = androidLite;
    }

    public void setSdkLite(int sdkLite) {
        this.sdkLite = sdkLite;
    }

    public void setStrictMode(int strictMode) {
        this.strictMode = strictMode;
    }
}

package com.zero.common.bean;

import android.os.Bundle;

/**
 * The values of one tracking event. Each constructor fills the values its event has; the others
 * stay 0 or null. Ad-network adapters receive one in their constructor.
 */
public class TrackInfor {

    private String cid;
    private String sdkVersion;
    private int appVersionCode;
    private String appToken;
    private int appId;
    private String slotId;
    private int adType;
    private int networkType;
    private int status;
    private int code;
    private long costTime;
    private int adSource;
    private String placementId;
    private String rid;
    private String gaid;
    private int adCount;

    /**
     * An event of the slot before any config is read.
     */
    public TrackInfor(String sdkVersion, int appVersionCode, String appToken, int appId, String slotId,
                      int adType, int networkType, int code) {
        this.sdkVersion = sdkVersion;
        this.appVersionCode = appVersionCode;
        this.appToken = appToken;
        this.appId = appId;
        this.slotId = slotId;
        this.adType = adType;
        this.networkType = networkType;
        this.code = code;
    }

    /**
     * An event of the slot's config.
     *
     * @param status 1 config from the cache, 0 from the network or success, -1 failure
     */
    public TrackInfor(String cid, String sdkVersion, int appVersionCode, String appToken, int appId,
                      String slotId, int adType, int networkType, int status, int code) {
        this(sdkVersion, appVersionCode, appToken, appId, slotId, adType, networkType, code);
        this.cid = cid;
        this.status = status;
    }

    /**
     * As above, with the time the step took in ms.
     */
    public TrackInfor(String cid, String sdkVersion, int appVersionCode, String appToken, int appId,
                      String slotId, int adType, int networkType, int status, int code, long costTime) {
        this(cid, sdkVersion, appVersionCode, appToken, appId, slotId, adType, networkType, status, code);
        this.costTime = costTime;
    }

    /**
     * An event of one network's ad.
     */
    public TrackInfor(String cid, String sdkVersion, int appVersionCode, String appToken, int appId,
                      String slotId, int adType, int adSource, String placementId, int networkType,
                      int status, int code) {
        this(cid, sdkVersion, appVersionCode, appToken, appId, slotId, adType, networkType, status, code);
        this.adSource = adSource;
        this.placementId = placementId;
    }

    /**
     * The values handed to an ad-network adapter for its own events.
     *
     * @param adCount the number of ads the event is about
     */
    public TrackInfor(String cid, String appToken, String rid, int adSource, int appId, String slotId,
                      String placementId, int adCount, int adType, String gaid, String sdkVersion,
                      int appVersionCode, int networkType) {
        this(cid, sdkVersion, appVersionCode, appToken, appId, slotId, adType, networkType, 0, 0);
        this.rid = rid;
        this.adSource = adSource;
        this.placementId = placementId;
        this.adCount = adCount;
        this.gaid = gaid;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdSource() {
        return adSource;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString("sdk_version", sdkVersion);
        bundle.putInt("app_version_code", appVersionCode);
        bundle.putString("app_token", appToken);
        bundle.putInt("app_id", appId);
        bundle.putString("slot_id", slotId);
        bundle.putInt("ad_type", adType);
        bundle.putInt("network_type", networkType);
        bundle.putInt("status", status);
        bundle.putInt("code", code);
        bundle.putLong("cost_time", costTime);
        bundle.putInt("ad_source", adSource);
        bundle.putString("placement_id", placementId);
        bundle.putString("rid", rid);
        bundle.putString("gaid", gaid);
        bundle.putInt("ad_count", adCount);
        return bundle;
    }

    @Override
    public String toString() {
        return "TrackInfor{cid='" + cid + "', sdkVersion='" + sdkVersion + "', appVersionCode=" + appVersionCode
                + ", appId=" + appId + ", slotId='" + slotId + "', adType=" + adType
                + ", networkType=" + networkType + ", status=" + status + ", code=" + code
                + ", costTime=" + costTime + ", adSource=" + adSource + ", placementId='" + placementId
                + "', rid='" + rid + "', adCount=" + adCount + "}";
    }
}

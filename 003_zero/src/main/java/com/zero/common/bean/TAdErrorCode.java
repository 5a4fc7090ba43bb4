package com.zero.common.bean;

/**
 * An error code and its message. The constants are the SDK's own errors; other codes come from the
 * ad server, from HTTP statuses and from the ad networks.
 */
public class TAdErrorCode {

    /** No network connection. */
    public static final TAdErrorCode NETWORK_ERROR = new TAdErrorCode(1001, "network is not available");
    /** The app id or app token of the config is not valid. */
    public static final TAdErrorCode INVALID_AD_REQUESST = new TAdErrorCode(1002, "invalid ad request, appId or appToken is not valid");
    /** The SDK is in its silence period. */
    public static final TAdErrorCode MEDIATION_SILENCE = new TAdErrorCode(1003, "mediation is in silence period");
    /** Ads are switched off by the media config. */
    public static final TAdErrorCode MEDIATION_CLOSE_ERROR = new TAdErrorCode(1004, "mediation is closed");
    /** The load timer fired before an ad was filled. */
    public static final TAdErrorCode MEDIAITON_TIME_OUT_ERROR = new TAdErrorCode(1005, "mediation load time out");
    /** The ad server's response is missing, empty or unreadable. */
    public static final TAdErrorCode RESPONSE_ERROR = new TAdErrorCode(1006, "ad server response error");
    /** The ad type of the slot is not the one of the ad object. */
    public static final TAdErrorCode AD_TYPE_ERROR = new TAdErrorCode(1007, "ad type is not supported");
    /** The slot's config has no network. */
    public static final TAdErrorCode AD_IS_EMPTY = new TAdErrorCode(1008, "ad is empty");
    /** The HTTP request could not be built or sent. */
    public static final TAdErrorCode HTTP_FRAME_ERROR = new TAdErrorCode(1009, "http request error");

    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "TAdErrorCode{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}

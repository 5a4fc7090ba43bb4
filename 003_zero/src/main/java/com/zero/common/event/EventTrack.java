package com.zero.common.event;

import android.os.Bundle;

import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdUtil;

/**
 * The SDK's tracking events. While tracking is on (AdUtil.enableAlthena), each event is logged and
 * handed on to the app's CustomEventTrack when one is set (TAdManager.setAdEventTrack), on the
 * thread that logged it. Safe to use from any thread.
 */
public class EventTrack {

    private static final String TAG = "EventTrack";
    private static final EventTrack INSTANCE = new EventTrack();

    // Cloud control values (CloudControlConfigSync).
    public static volatile float BIDDING_TIME;
    public static volatile int PRELOAD_LOGIC;
    public static volatile int PARALLEL_REQUEST_COUNT;
    public static volatile float PARALLEL_REQUEST_INTERVAL;

    private volatile CustomEventTrack customEventTrack;

    /**
     * The app's receiver of the SDK's tracking events.
     */
    public interface CustomEventTrack {
        /**
         * @param eventName the event, e.g. "load_ad"
         * @param params    its values (see TrackInfor.toBundle)
         */
        void onEvent(String eventName, Bundle params);
    }

    private EventTrack() {
    }

    public static EventTrack getInstance() {
        return INSTANCE;
    }

    public void setCustomEventTrack(CustomEventTrack track) {
        customEventTrack = track;
    }

    /** A load was asked for, or failed at once for lack of network. */
    public void logEventLoadAd(TrackInfor t) {
        track("load_ad", t.toBundle());
    }

    /** A running load was cancelled. */
    public void logEventCancelReq(TrackInfor t) {
        track("cancel_request", t.toBundle());
    }

    /** The slot's config is being read. */
    public void logEventConfigReq(TrackInfor t) {
        track("config_request", t.toBundle());
    }

    public void logEventConfigResponse(TrackInfor t) {
        track("config_response", t.toBundle());
    }

    /** The ad server is asked for the slot's config. */
    public void logEventRequestSSPServer(TrackInfor t) {
        track("request_ssp_server", t.toBundle());
    }

    public void logEventRequestSSPServerResult(TrackInfor t) {
        track("request_ssp_server_result", t.toBundle());
    }

    /** The load ended, with its result code and time. */
    public void logEventLoadAdResponse(TrackInfor t) {
        track("load_ad_response", t.toBundle());
    }

    /** The app took a loaded ad. */
    public void logEventUseAd(TrackInfor t) {
        track("use_ad", t.toBundle());
    }

    public void logEventAdExpired(TrackInfor t) {
        track("ad_expired", t.toBundle());
    }

    /**
     * @param jsonArray the networks' prices: [{network_name, placement_id, price}, ...]
     */
    public void logNetworkPrice(TrackInfor t, String jsonArray) {
        Bundle params = t.toBundle();
        params.putString("network_price", jsonArray);
        track("network_price", params);
    }

    /**
     * @param result "success" or "fail"
     * @param source the bidding network, e.g. "facebook"
     */
    public void logBiddingReqResult(int costMs, String result, String source) {
        Bundle params = new Bundle();
        params.putInt("cost_time", costMs);
        params.putString("result", result);
        params.putString("source", source);
        track("bidding_request_result", params);
    }

    private void track(String eventName, Bundle params) {
        if (!AdUtil.enableAlthena) {
            return;
        }
        AdLogUtil.Log().d(TAG, eventName + " " + params);
        CustomEventTrack track = customEventTrack;
        if (track != null) {
            track.onEvent(eventName, params);
        }
    }
}

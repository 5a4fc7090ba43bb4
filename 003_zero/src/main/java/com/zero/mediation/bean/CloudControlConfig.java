/*
 * Deserialization target for a cloud control response, with code, message and a nested ConfigData
 * whose field initializers supply defaults for each new instance.
 */
package com.zero.mediation.bean;

import com.transsion.json.annotations.TserializedName;

public class CloudControlConfig {
    @TserializedName
    public int code;
    @TserializedName
    public String message;
    @TserializedName
    public ConfigData data;

    public static class ConfigData {
        @TserializedName
        public int id = 1;

        /**
         * Timing and count defaults are 1.0 bidding wait, 15.0 request overtime, 10.0 request
         * interval, 2 parallel requests and 60 cache timeout.
         */
        @TserializedName
        public float biddingWaitTime = 1.0f;

        @TserializedName
        public float adRequestOvertime = 15.0f;
        @TserializedName
        public float adRequestTimeInterval = 10.0f;
        @TserializedName
        public int parallelRequestCount = 2;
        @TserializedName
        public int cacheTimeout = 60;

        /**
         * Creative text fields start as empty strings rather than null.
         */
        @TserializedName
        public String logo = "";

        @TserializedName
        public String mainImage = "";

        @TserializedName
        public String title = "";

        @TserializedName
        public String descript = "";

        @TserializedName
        public String callToAction = "";

        @TserializedName
        public String landingPageUrl = "";

        /**
         * These have no initializer, so they start at Java's defaults of 0 and false.
         */
        @TserializedName
        public int preload;
        @TserializedName
        public int preloadLogic;
        @TserializedName
        public boolean isAdReady = false;

    }
}

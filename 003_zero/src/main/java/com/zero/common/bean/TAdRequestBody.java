package com.zero.common.bean;

import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;

/**
 * What an ad load is asked for: its listeners and options. Built with AdRequestBodyBuild.
 * Flags are bits: 4 = native loads are reported without the list, 8 = report the first filled ad
 * at once, 16 = no network load when the cache has already served; preloading adds 13 (1|4|8).
 */
public class TAdRequestBody {

    private TAdAllianceListener allianceListener;
    private TAdMediationListener mediationListener;
    private int scheduleTime;
    private int fetchNum;
    private boolean urlForImage;
    private boolean showInterstitialAdByApk;
    private int entirtyShowTime;
    private int flags;

    private TAdRequestBody(AdRequestBodyBuild build) {
        allianceListener = build.allianceListener;
        mediationListener = build.mediationListener;
        scheduleTime = build.scheduleTime;
        fetchNum = build.fetchNum;
        urlForImage = build.urlForImage;
        showInterstitialAdByApk = build.showInterstitialAdByApk;
        entirtyShowTime = build.entirtyShowTime;
    }

    public TAdAllianceListener getAllianceListener() {
        return allianceListener;
    }

    public TAdMediationListener getMediationListener() {
        return mediationListener;
    }

    /**
     * Copies every option and flag of src into this body; the listeners stay as they are.
     */
    public void copyAttributes(TAdRequestBody src) {
        scheduleTime = src.scheduleTime;
        fetchNum = src.fetchNum;
        urlForImage = src.urlForImage;
        showInterstitialAdByApk = src.showInterstitialAdByApk;
        entirtyShowTime = src.entirtyShowTime;
        flags = src.flags;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * True when any bit of flag is set.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * The load timeout in ms; 0 or less means no timeout.
     */
    public int getScheduleTime() {
        return scheduleTime;
    }

    /**
     * How many native ads to fetch.
     */
    public int getFetchNum() {
        return fetchNum;
    }

    /**
     * True when image assets are to be returned as URLs.
     */
    public boolean isUrlForImage() {
        return urlForImage;
    }

    /**
     * False means the SDK shows an interstitial by itself as soon as it is loaded.
     */
    public boolean isShowInterstitialAdByApk() {
        return showInterstitialAdByApk;
    }

    public int getEntirtyShowTime() {
        return entirtyShowTime;
    }

    public static class AdRequestBodyBuild {
        private TAdAllianceListener allianceListener;
        private TAdMediationListener mediationListener;
        private int scheduleTime = 60 * 1000;
        private int fetchNum = 1;
        private boolean urlForImage;
        private boolean showInterstitialAdByApk;
        private int entirtyShowTime;

        public AdRequestBodyBuild() {
        }

        public AdRequestBodyBuild setAllianceListener(TAdAllianceListener listener) {
            allianceListener = listener;
            return this;
        }

        public AdRequestBodyBuild setMediationListener(TAdMediationListener listener) {
            mediationListener = listener;
            return this;
        }

        /**
         * @param scheduleTime load timeout in ms, 60000 by default; 0 or less for none
         */
        public AdRequestBodyBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        /**
         * @param fetchNum native ads to fetch, 1 by default
         */
        public AdRequestBodyBuild setFetchNum(int fetchNum) {
            this.fetchNum = fetchNum;
            return this;
        }

        public AdRequestBodyBuild setReturnUrlsForImageAssets(boolean urlForImage) {
            this.urlForImage = urlForImage;
            return this;
        }

        /**
         * @param byApk true when the app calls show() itself; false (the default) lets the SDK
         *              show the interstitial when it is loaded
         */
        public AdRequestBodyBuild showInterstitialAdByApk(boolean byApk) {
            showInterstitialAdByApk = byApk;
            return this;
        }

        public AdRequestBodyBuild setEntirtyShowTime(int entirtyShowTime) {
            this.entirtyShowTime = entirtyShowTime;
            return this;
        }

        public TAdRequestBody build() {
            return new TAdRequestBody(this);
        }
    }
}

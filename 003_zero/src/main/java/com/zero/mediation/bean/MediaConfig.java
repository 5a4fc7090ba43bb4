/*
 * Plain data holders for the sync response: ConfigData is the top object, and AdConfig and Msg sit
 * inside it as its ad_config and msg members. Fields are public for the mapper, and each getter
 * returns its field unchanged, with no checks or copies.
 */
package com.zero.mediation.bean;

/**
 * The media config that MediaSync fetches. The server sends a ConfigData object; Tson maps it by
 * field name, so the field names are the JSON keys.
 */
public class MediaConfig {

    public static class ConfigData {
        // 0 turns ads off
        public int adFlag;
        // hours until the next sync
        public int offdur;
        public int splashJump;
        public int silenceDays;
        /**
         * Named with an underscore to match its JSON key; it is null unless the mapper sets it, so
         * a caller of getAd_config() has to check for null.
         */
        public AdConfig ad_config;
        public Msg msg;

        public int getAdFlag() {
            return adFlag;
        }

        public int getOffdur() {
            return offdur;
        }

        public int getSplashJump() {
            return splashJump;
        }

        public int getSilenceDays() {
            return silenceDays;
        }

        public AdConfig getAd_config() {
            return ad_config;
        }

        public Msg getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            // Nested objects print through their own toString; a null member prints as the text
            // null.
            return "ConfigData{" +
                    "adFlag=" + adFlag +
                    ", offdur=" + offdur +
                    ", splashJump=" + splashJump +
                    ", silenceDays=" + silenceDays +
                    ", ad_config=" + ad_config +
                    ", msg=" + msg +
                    '}';
        }
    }

    /**
     * Per-network values, stored in SpUtil under the same names.
     */
    public static class AdConfig {
        public int fan;
        public int admob;
        public int tan;
        public int adx;

        public int getFan() {
            return fan;
        }

        public int getAdmob() {
            return admob;
        }

        public int getTan() {
            return tan;
        }

        public int getAdx() {
            return adx;
        }

        @Override
        public String toString() {
            return "AdConfig{fan=" + fan + ", admob=" + admob + ", tan=" + tan + ", adx=" + adx + '}';
        }
    }

    /**
     * Sensitive keywords per device brand.
     */
    public static class Msg {
        /**
         * Each brand field holds the keyword text exactly as sent; nothing here splits, trims or
         * checks it.
         */
        public String itel;
        public String infinix;
        public String tecno;
        public String other;

        public String getItel() {
            return itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public String getOther() {
            return other;
        }

        @Override
        public String toString() {
            // String values are wrapped in single quotes, so an empty keyword shows as '' and a
            // missing one as 'null'.
            return "Msg{itel='" + itel + "', infinix='" + infinix + "', tecno='" + tecno + "', other='" + other + "'}";
        }
    }
}

package com.zero.common.constant;

/**
 * SDK-wide values set at run time.
 */
public class Constants {

    /** Whether the Facebook app is installed; set by TAdManager.init. */
    public static volatile boolean isFbAppExist;
    /** The Facebook bidder token, fetched in the background by TAdManager. */
    public static volatile String fbBidToken;
    /** Whether the SDK runs in lite mode. */
    public static volatile boolean LITE;
    /** The splash jump switch of the media config. */
    public static volatile int splashJumpSwitch;
}

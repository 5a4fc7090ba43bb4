package com.zero.common.bean;

/**
 * Handed to TAdAllianceListener.onClickIntercept when an ad network intercepts a click.
 */
public class InterceptAdapter {

    public InterceptAdapter() {
    }
}

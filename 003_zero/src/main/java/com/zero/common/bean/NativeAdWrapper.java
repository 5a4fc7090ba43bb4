package com.zero.common.bean;

import com.zero.common.base.BaseNative;

/**
 * Links a native ad back to the executer that loaded it.
 */
public class NativeAdWrapper {

    private final BaseNative adImpl;

    public NativeAdWrapper(BaseNative adImpl) {
        this.adImpl = adImpl;
    }

    public BaseNative getAdImpl() {
        return adImpl;
    }
}

package com.zero.common.interfacz;

/**
 * Told when the user skips a splash ad (see BaseSplash.setOnSkipListener).
 */
public interface OnSkipListener {

    void onSkip();
}

/*
 * The same two methods as the banner contract, for entirety ads.
 */
package com.zero.mediation.interfacz;

import com.zero.common.widget.WrapTadView;

public interface IMediationEntirety {
    void show(WrapTadView container);

    void bindView(WrapTadView container);
}

/*
 * Contract pairing a loaded-state query with a show action for implementers.
 */
package com.zero.mediation.interfacz;

public interface IMediationIntersitial {
    boolean isLoaded();
    void show();
}

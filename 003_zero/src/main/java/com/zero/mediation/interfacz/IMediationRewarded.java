/*
 * Marker interface for rewarded mediation; it declares no methods.
 */
package com.zero.mediation.interfacz;

public interface IMediationRewarded {
}

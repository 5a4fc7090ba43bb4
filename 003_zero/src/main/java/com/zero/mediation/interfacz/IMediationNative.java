/*
 * Marker interface for native mediation; it declares no methods.
 */
package com.zero.mediation.interfacz;

public interface IMediationNative {
}

/*
 * Holds three empty nested interfaces for video load, brand and load types.
 */
package com.zero.mediation.constant;

public class AdConstants {

    public interface VideoLoadType {
    }

    public interface BrandType {
    }

    public interface LoadType {
    }
}

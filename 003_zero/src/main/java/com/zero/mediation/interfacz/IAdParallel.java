package com.zero.mediation.interfacz;

/**
 * Coordinator of a group of networks loading at the same time.
 */
public interface IAdParallel {
    /**
     * A network of the group has loaded its ad.
     */
    void paralleAdBeLoad(String pmid);

    /**
     * True once every network of the group has reported, so the last error can go to the caller.
     */
    boolean paralleAdSizeOut();
}

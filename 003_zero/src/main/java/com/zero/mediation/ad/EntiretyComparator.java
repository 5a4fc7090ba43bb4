/*
 * Comparator for sorting BaseEntirety ads; a negative result puts the first argument earlier.
 */
package com.zero.mediation.ad;

import com.zero.common.base.BaseEntirety;

import java.util.Comparator;

/**
 * Orders expired ads last, then by priority, then by valid time limit.
 */
public class EntiretyComparator implements Comparator<BaseEntirety> {

    private final TEntiretyAd owner;
    public EntiretyComparator(TEntiretyAd ad) {
        owner = ad;
    }

    @Override
    public int compare(BaseEntirety one, BaseEntirety another) {
        if (one.isExpired()) {
            // Two expired ads tie, whatever their priority.
            return another.isExpired() ? 0 : 1;
        }

        if (another.isExpired()) {
            return -1;
        }

        if (one.getPriority() == another.getPriority()) {
            // Equal priorities fall back to the smaller valid time limit first.
            return Long.compare(one.getValidTimeLimit(), another.getValidTimeLimit());
        }
        // The lower priority value sorts first: priorities 1 and 3 give -2.
        return one.getPriority() - another.getPriority();
    }

}

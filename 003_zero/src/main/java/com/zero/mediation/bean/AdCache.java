package com.zero.mediation.bean;

import android.text.TextUtils;

import com.zero.common.interfacz.ICacheAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Filled ads kept per slot id until a request takes them. Every read first drops the slot's
 * expired ads and reports each one to the registered watcher. Ads are taken highest eCPM first.
 */
public class AdCache<T extends ICacheAd> {

    public interface AdCacheExpiredWatcher {
        void onExpired(ICacheAd ad);
    }

    private final HashMap<String, ArrayList<T>> caches = new HashMap<>();
    private AdCacheExpiredWatcher watcher;

    /**
     * One watcher at a time; the cache is shared, so the latest handler's watcher wins.
     */
    public synchronized void registerWatcher(AdCacheExpiredWatcher watcher) {
        this.watcher = watcher;
    }

    public synchronized void unRegisterWatcher() {
        this.watcher = null;
    }

    /**
     * The number of valid ads of the slot that came from this network and placement.
     */
    public synchronized int getAdNum(String slotId, int network, String pmid) {
        int num = 0;
        for (T ad : validAds(slotId)) {
            if (ad.getAdSource() == network && TextUtils.equals(pmid, ad.getPlacementId())) {
                num++;
            }
        }
        return num;
    }

    public synchronized boolean hasAds(String slotId) {
        return !validAds(slotId).isEmpty();
    }

    /**
     * An ad already in the slot's cache is not added twice.
     */
    public synchronized void addCache(String slotId, ICacheAd ad) {
        if (ad == null) {
            return;
        }
        ArrayList<T> ads = caches.get(slotId);
        if (ads == null) {
            ads = new ArrayList<>();
            caches.put(slotId, ads);
        }
        if (!ads.contains(ad)) {
            ads.add((T) ad);
        }
    }

    public synchronized void addCaches(String slotId, ArrayList<? extends ICacheAd> ads) {
        if (ads == null) {
            return;
        }
        for (ICacheAd ad : ads) {
            addCache(slotId, ad);
        }
    }

    public synchronized void removeCache(String slotId, ICacheAd ad) {
        ArrayList<T> ads = caches.get(slotId);
        if (ads != null && ad != null) {
            ads.remove(ad);
        }
    }

    public synchronized void removeCaches(String slotId, ArrayList<? extends ICacheAd> ads) {
        if (ads == null) {
            return;
        }
        for (ICacheAd ad : ads) {
            removeCache(slotId, ad);
        }
    }

    /**
     * Takes the slot's highest-priced valid ad out of the cache; null when there is none.
     */
    public synchronized T getCache(String slotId) {
        ArrayList<T> ads = validAds(slotId);
        if (ads.isEmpty()) {
            return null;
        }
        sortByPrice(ads);
        return ads.remove(0);
    }

    /**
     * Takes up to num of the slot's valid ads out of the cache, highest price first. The list is
     * empty when there is none.
     */
    public synchronized ArrayList<T> getCaches(String slotId, int num) {
        ArrayList<T> ads = validAds(slotId);
        sortByPrice(ads);
        ArrayList<T> result = new ArrayList<>();
        while (result.size() < num && !ads.isEmpty()) {
            result.add(ads.remove(0));
        }
        return result;
    }

    /**
     * The placement id of the slot's highest-priced valid ad, "" when there is none.
     */
    public synchronized String getHightPricePmid(String slotId) {
        ArrayList<T> ads = validAds(slotId);
        if (ads.isEmpty()) {
            return "";
        }
        sortByPrice(ads);
        return ads.get(0).getPlacementId();
    }

    /**
     * The slot's live list, after its expired ads are dropped and reported.
     */
    private ArrayList<T> validAds(String slotId) {
        ArrayList<T> ads = caches.get(slotId);
        if (ads == null) {
            ads = new ArrayList<>();
            caches.put(slotId, ads);
        }
        Iterator<T> iterator = ads.iterator();
        while (iterator.hasNext()) {
            T ad = iterator.next();
            if (ad == null || ad.isExpired()) {
                iterator.remove();
                if (ad != null && watcher != null) {
                    watcher.onExpired(ad);
                }
            }
        }
        return ads;
    }

    private void sortByPrice(ArrayList<T> ads) {
        Collections.sort(ads, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return Double.compare(o2.getEcpmPrice(), o1.getEcpmPrice());
            }
        });
    }
}

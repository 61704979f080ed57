/*
 * Keeps per-shop availability lists in a concurrent map, each wrapped with the time it was stored,
 * and expires them on a single-thread scheduled worker. Storing an entry starts the worker if none
 * is scheduled. The worker first runs one minute after it is scheduled and then one minute after
 * each run ends; it removes entries that are at least 15 minutes old and cancels itself once the
 * map is empty. mScheduledFuture marks whether the worker is scheduled and is checked under the
 * instance lock by both put and the worker.
 */
package ru.galtavan.mobapp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.util.Logger;

public class AvailabilityCacheImp implements AvailabilityCache {
    private static final String CACHE_WORKER_TAG = "CACHE_WORKER";
    // lifetime of a cached entry: 15 minutes
    private static final int CACHE_PERIOD = 15 * 60 * 1000;

    private ScheduledExecutorService mCacheExecutorService;
    private ConcurrentHashMap<Integer,ru.galtavan.mobapp.util.AvailabilityCache> mOrderShopAvailabilityCache;
    /**
     * Non-null while the invalidator is scheduled; null before the first put and after any cancel.
     */
    ScheduledFuture<?> mScheduledFuture;

    public AvailabilityCacheImp() {
        mCacheExecutorService = Executors.newSingleThreadScheduledExecutor();
        mOrderShopAvailabilityCache = new ConcurrentHashMap<Integer,ru.galtavan.mobapp.util.AvailabilityCache>();
    }

    // drops expired entries; stops itself once the cache is empty
    private Runnable mCacheInvalidator = () -> {
        Logger.logD(CACHE_WORKER_TAG, "mCacheInvalidator: run");
        // An entry expires once createdAt + 900000 ms <= now. For example, an entry stored at t =
        // 0 is dropped by the first run at or after t = 900000 ms, so with runs a minute apart it
        // can stay up to about 16 minutes.
        long now = new Date().getTime();
        // Removing entries during this loop is allowed because ConcurrentHashMap iterators are
        // weakly consistent and do not throw ConcurrentModificationException.
        for (Map.Entry<Integer, ru.galtavan.mobapp.util.AvailabilityCache> entrySet : mOrderShopAvailabilityCache.entrySet()) {
            if (entrySet.getValue().getCreatedAt() + CACHE_PERIOD <= now) {
                Logger.logD(CACHE_WORKER_TAG, "mCacheInvalidator: remove availability for shop: " + entrySet.getKey());
                mOrderShopAvailabilityCache.remove(entrySet.getKey());
            }
        }

        // Inside the lambda, this is the enclosing cache instance, so this check shares one lock
        // with the check-and-schedule in putAvailability.
        synchronized (this) {
            if (mOrderShopAvailabilityCache.size() == 0) {
                cancelCacheInvalidator();
            }
        }
    };

    public void scheduleCacheInvalidator() {
        // Scheduling overwrites mScheduledFuture without cancelling an earlier future, so callers
        // check for null first, as putAvailability does.
        mScheduledFuture = mCacheExecutorService.scheduleWithFixedDelay(mCacheInvalidator, 60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);
        Logger.logD(CACHE_WORKER_TAG,"schedule cache invalidator");
    }

    public void cancelCacheInvalidator() {
        Logger.logD(CACHE_WORKER_TAG, "cancel cache invalidator");
        if (mScheduledFuture != null) {
            // cancel(false) lets a run that is in progress finish, which matters because the
            // invalidator calls this method from inside its own run.
            mScheduledFuture.cancel(false);
            mScheduledFuture = null;
        }
    }

    @Override
    public void putAvailability(int shopId, ItemInfoInOrderList availability) {
        Logger.logD(CACHE_WORKER_TAG, "putAvailability availability info for city: " + shopId);

        // The entry goes into the map before the lock is taken. An invalidator checking for
        // emptiness under the lock will therefore either see this entry or will already have
        // cancelled, and in that case the null check below schedules the worker again.
        mOrderShopAvailabilityCache.put(shopId, new ru.galtavan.mobapp.util.AvailabilityCache(new Date().getTime(), availability));

        synchronized (this) {
            if (mScheduledFuture == null) {
                scheduleCacheInvalidator();
            }
        }
    }

    @Override
    public void clear(){
        // After clearing, mScheduledFuture is null, so the next put schedules the worker again.
        mOrderShopAvailabilityCache.clear();
        cancelCacheInvalidator();
    }

    @Override
    public ItemInfoInOrderList getAvailabilityByShopId(int shopId){
        // Stays null when the shop has no entry, including after that entry has expired.
        ItemInfoInOrderList iiiol = null;
        ru.galtavan.mobapp.util.AvailabilityCache availabilityCache = mOrderShopAvailabilityCache.get(shopId);
        if(availabilityCache != null){
            iiiol = availabilityCache.getItemShopAvailability();
        }

        return iiiol;
    }

    @Override
    public void removeAvailabilityByShopId(int shopId, int[] itemIds) {
        ItemInfoInOrderList iiiolFromCache = getAvailabilityByShopId(shopId);
        if (iiiolFromCache == null) {
            return;
        }
        // Each cached item's id is compared against every id in itemIds; matching positions are
        // collected in ascending order, and each position is collected once even if its id appears
        // twice.
        List<Integer> positionToRemove = new ArrayList<Integer>();
        for (int i = 0; i < iiiolFromCache.size(); i++) {
            boolean found = false;
            for (int j = 0; j < itemIds.length; j++) {
                if (iiiolFromCache.get(i).getItemId() == itemIds[j]) {
                    found = true;
                    break;
                }
            }
            if (found) {
                positionToRemove.add(i);
            }
        }

        // each removal shifts the following positions down by one
        int offset = 0;
        // For example, positions [1, 3, 4] are removed at indices 1, 2 and 2.
        for (int i = 0; i < positionToRemove.size(); i++) {
            iiiolFromCache.remove(positionToRemove.get(i) - offset);
            offset++;
        }
    }

}

/*
 * Keeps an in-memory map from card key to the set of suppressed item ids, loaded once from the
 * item suppression database and then mirrored back to it. A background handler first runs the load
 * task, which fills the cache and opens a one-shot latch; every public read or write blocks on
 * that latch, so no call sees the cache before loading ends. Writes change the cache under a fair
 * write lock and queue the matching database call on the same handler. Listeners are told of adds
 * and removes on the caller's thread, after the lock is released.
 */
package com.amazon.firelauncher.itemsuppression;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.itemsuppression.db.ItemSuppressionDao;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Persistent implementation of {@link ItemSuppressionTracker} backed by SQLite.
 */
public class SQLiteItemSuppressionTracker implements ItemSuppressionTracker {
    /**
     * Tag used for every log call in this class; each call first checks whether the level is
     * loggable.
     */
    private static final String TAG = FireLog.getTag(SQLiteItemSuppressionTracker.class);

    // cache read write locks.
    private final ReadWriteLock cacheLock;
    /**
     * Write half of the fair read-write lock; every method that changes the cache or queues a
     * database write holds it.
     */
    private final Lock cacheWriteLock;
    /**
     * Read half, held only while copying one card's ids out of the cache.
     */
    private final Lock cacheReadLock;

    /**
     * Runs the load task and all database writes in the order they were posted, off the calling
     * thread.
     */
    private final Handler bgHandler;
    /**
     * Starts at one and is counted down once by the load task; it never closes again, so every
     * later await returns at once.
     */
    private final CountDownLatch cacheReadyLatch;
    private final ItemSuppressionDao itemSuppressionDao;
    /**
     * Copy-on-write set, so notifications iterate a snapshot and a listener may register or
     * unregister from inside a callback without a concurrent-modification error; registering the
     * same listener twice has no effect.
     */
    private final Set<ItemSuppressionTracker.Listener> listeners;
    /**
     * Set by the load task on the background thread; the latch count-down makes that write visible
     * to threads that awaited it.
     */
    private Map<CardKey, Set<String>> cache;

    SQLiteItemSuppressionTracker(final ItemSuppressionDao itemSuppressionDao, final Handler bgHandler) {
        cacheReadyLatch = new CountDownLatch(1);
        listeners = new CopyOnWriteArraySet<>();
        // Passing true makes the lock fair, so waiting writers and readers get it in arrival
        // order.
        cacheLock = new ReentrantReadWriteLock(true);
        cacheReadLock = cacheLock.readLock();
        cacheWriteLock = cacheLock.writeLock();

        this.itemSuppressionDao = itemSuppressionDao;
        this.bgHandler = bgHandler;
    }

    /**
     * Creates a {@link ItemSuppressionTracker} and initializes it.
     * @param context android context
     * @return a new initialized instance of {@link ItemSuppressionTracker}
     */
    public static ItemSuppressionTracker create(final Context context) {
        // The handler is bound to the looper of ItemSuppressionThread, so database work runs on
        // that thread.
        SQLiteItemSuppressionTracker result = new SQLiteItemSuppressionTracker(
                new ItemSuppressionDao(context), new Handler(ItemSuppressionThread.getLooper()));
        // Callers of the package constructor must call init themselves, or every other method
        // blocks on the latch.
        result.init();
        return result;
    }

    /*package*/ void init() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "load");
        }
        bgHandler.post(load);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addSuppression(final String cardId,
                               final String producerId,
                               final String itemSuppressionId) {
        // The time is taken before waiting for the load, so the stored time is when the call was
        // made.
        final long suppressTime = System.currentTimeMillis();
        final CardKey cardKey = new CardKey.Builder()
                .withCardId(cardId)
                .withProducerId(producerId)
                .build();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "add card item(card: %s, item suppression id: %s) to suppression, suppressTime: %d",
                    cardKey, itemSuppressionId, suppressTime));
        }

        try {
            cacheReadyLatch.await();
            boolean added;
            cacheWriteLock.lock();
            try {
                // Returns false when the id is already suppressed for this card; then nothing is
                // written and no listener is called.
                added = addToSuppressionMap(cardKey, itemSuppressionId, cache);
                if (added) {
                    // Posting while still holding the write lock keeps database writes in the same
                    // order as the cache changes that caused them.
                    bgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            itemSuppressionDao.insertOrUpdate(producerId, cardId, itemSuppressionId, suppressTime);
                        }
                    });
                }
            } finally {
                cacheWriteLock.unlock();
            }

            if (added) {
                // Called outside the lock so a listener that reads the tracker does not block on
                // it.
                notifyAdd(producerId, cardId, itemSuppressionId);
            }
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the suppression is dropped: neither the cache
            // nor the database changes.
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeSuppressionsForCard(final String cardId,
                                          final String producerId,
                                          final Set<String> itemSuppressionIds) {
        final CardKey cardKey = new CardKey.Builder()
                .withProducerId(producerId)
                .withCardId(cardId)
                .build();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "remove " + itemSuppressionIds.size() +
                    " suppressed items from card " + cardKey);
        }

        try {
            cacheReadyLatch.await();
            boolean removed;
            cacheWriteLock.lock();
            try {
                // True if at least one of the ids was in the card's cache set; an empty set of ids
                // gives false and no work.
                removed = removeFromCache(cardKey, itemSuppressionIds);
                if (removed) {
                    bgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Deletes every id that was passed in, not only those that were in the
                            // cache.
                            itemSuppressionDao.delete(cardId, producerId, itemSuppressionIds);
                        }
                    });
                }
            } finally {
                cacheWriteLock.unlock();
            }
            if (removed) {
                // Listeners get a read-only view of the caller's own set.
                notifyRemove(producerId, cardId, Collections.unmodifiableSet(itemSuppressionIds));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getItemSuppressionIdsForCard(final LauncherCard launcherCard) {
        return getItemSuppressionIdsForCard(launcherCard.getProducerId(), launcherCard.getCardId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getItemSuppressionIdsForCard(final String producerId,
                                                    final String cardId) {
        Set<String> toReturn;
        try {
            cacheReadyLatch.await();
            cacheReadLock.lock();
            try {
                if (cache == null) {
                    // Returns an immutable empty set rather than null.
                    return Collections.emptySet();
                }
                // A fresh copy is returned, so callers can change it without touching the cache.
                toReturn = new HashSet<>();
                CardKey cardKey = new CardKey.Builder()
                        .withProducerId(producerId)
                        .withCardId(cardId)
                        .build();
                Set<String> suppressedComponentIds = cache.get(cardKey);
                if (suppressedComponentIds != null) {
                    toReturn.addAll(suppressedComponentIds);
                }
            } finally {
                cacheReadLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // If interrupted while waiting, an empty set is returned and the interrupt flag is
            // kept.
            toReturn = Collections.emptySet();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
        return toReturn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldProcessCard(final LauncherCard card) {
        // Ads cards are left out of item suppression processing.
        return !CardUtils.isAdsCard(card);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerListener(final ItemSuppressionTracker.Listener listener) {
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterListener(final ItemSuppressionTracker.Listener listener) {
        listeners.remove(listener);
    }

    private void notifyAdd(final String producerId,
                           final String cardId,
                           final String itemId) {
        for (ItemSuppressionTracker.Listener listener : listeners) {
            listener.onSuppressionAdded(producerId, cardId, itemId);
        }
    }

    private void notifyRemove(final String producerId,
                              final String cardId,
                              final Set<String> itemIds) {
        for (ItemSuppressionTracker.Listener listener : listeners) {
            listener.onSuppressionsRemoved(producerId, cardId, itemIds);
        }
    }

    private final Runnable load = new Runnable() {

        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Loading DB");
            }
            // Replaces the cache with the full table contents, which are grouped by card key.
            cache = itemSuppressionDao.queryAll();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Cache ready");
            }
            // Releases every thread blocked in await; it must come after the cache assignment.
            cacheReadyLatch.countDown();
        }
    };

    public void removeSuppressionsForProducer(final String producerId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removeSuppressionsForProducer called to clear suppressions for tests");
        }

        try {
            cacheReadyLatch.await();
            cacheWriteLock.lock();
            try {
                for (final CardKey cardKey : cache.keySet()) {
                    // Matches by substring: a producer id of "abc" also matches a stored "xabcy".
                    if (cardKey.getProducerId().contains(producerId)) {
                        final Set<String> suppressionIds = cache.get(cardKey);
                        if (suppressionIds != null) {
                            // A copy is needed because the cache set is cleared just below, before
                            // the posted task runs.
                            final Set<String> idsToDelete = new HashSet<String>(suppressionIds);
                            bgHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    itemSuppressionDao.delete(cardKey.getCardId(), cardKey.getProducerId(),
                                            idsToDelete);
                                }
                            });
                            //update cache
                            suppressionIds.clear();
                        }
                    }
                }
            } finally {
                cacheWriteLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    public void removeAllSuppressions() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removeAllSuppressions called to clear suppressions for tests");
        }

        try {
            cacheReadyLatch.await();
            cacheWriteLock.lock();
            try {
                // The delete is queued before the cache is cleared, both under the write lock.
                bgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        itemSuppressionDao.deleteAll();
                    }
                });
                //update cache
                cache.clear();
            } finally {
                cacheWriteLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for load", e);
            }
        }
    }

    public boolean waitForBgWorkComplete(long timeoutInMs) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The handler runs messages in order, so when this marker runs every task posted earlier
        // has finished.
        bgHandler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // Returns false if the marker has not run within the timeout.
        return latch.await(timeoutInMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Adds a suppression to the given map of suppressions.
     *
     * @return true, if the item suppression was added. Returns false, if the item was already in the map.
     */
    private static boolean addToSuppressionMap(final CardKey cardKey,
                                               final String itemSuppressionId,
                                               final Map<CardKey, Set<String>> suppressionMap) {
        // Example: on an empty map, adding (k, "a") stores {a} and returns true; adding "a" again
        // returns false; adding "b" gives {a, b} and returns true.
        if (suppressionMap.containsKey(cardKey)) {
            Set<String> suppressedItems = suppressionMap.get(cardKey);
            return suppressedItems.add(itemSuppressionId);
        }
        // An anonymous HashSet subclass whose initializer adds the first id.
        suppressionMap.put(cardKey, new HashSet<String>() {
            {
                add(itemSuppressionId);
            }
        });

        return true;
    }

    private boolean removeFromCache(final CardKey cardKey,
                                    final Set<String> itemSuppressionIds) {
        // Example: with k mapped to {a, b}, removing {b, c} leaves {a} and returns true; removing
        // {c} then returns false. A card whose set becomes empty stays in the map.
        if (cache.containsKey(cardKey)) {
            final Set<String> suppressedItems = cache.get(cardKey);
            return suppressedItems.removeAll(itemSuppressionIds);
        }
        // An unknown card key reports no removal, so the caller neither posts a delete nor
        // notifies anyone.
        return false;
    }
}

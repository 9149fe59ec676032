package com.amazon.firecard.utility;

import android.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A cache which wraps ConcurrentHashMap and provides thread-safe initialization of its values,
 * so that each value is created by only one thread.
 * @param <K> the cache key type
 * @param <V> the cache value type
 */
public final class ConcurrentCache<K, V> {
    // The key-value map stores Futures which produce the values, to avoid having a value
    // initialized by more than one thread.
    // This depends on the ConcurrentHashMap to make the get/putIfAbsent calls thread-safe.
    private final ConcurrentMap<K, Future<V>> cache = new ConcurrentHashMap<>();

    // default constructor
    public ConcurrentCache() {}

    // convenience constructor to promote an existing map to a cache
    public ConcurrentCache(Map<K, V> existingMap) {
        // A null map throws at once. Each value is wrapped in a task that is run immediately, so
        // later gets return without waiting.
        for (Map.Entry<K, V> entry : Objects.requireNonNull(existingMap).entrySet()) {
            final Future<V> future = new FutureTask<>(new Callable<V>() {
                @Override
                public V call() throws Exception {
                    return entry.getValue();
                }
            });
            ((FutureTask<V>)future).run();
            this.cache.put(entry.getKey(), future);
        }
    }

    /**
     * Returns the value stored in the map which matches {@code key}, or initializes it using
     * {@code valueGenerator}.
     *
     * @param key the key for the value generator
     * @param valueGenerator generates the value for the key, if non-existent
     * @return the value for key {@code key}; waits up to 10 seconds for it
     */
    public V getOrCreate(K key, Callable<V> valueGenerator)
            throws ExecutionException, InterruptedException, TimeoutException {
        // The fast path avoids creating a task when the key is already present. The final wait is
        // bounded at 10 seconds, after which TimeoutException is thrown while the generator keeps
        // running.
        Future<V> task = cache.get(key);
        if (task == null) {
            FutureTask<V> newTask = new FutureTask<>(valueGenerator);
            task = newTask;
            // putIfAbsent is atomic, so exactly one thread's task is stored and run on that
            // thread. The losing thread's task is discarded unrun. A generator that throws stays
            // cached, so later calls for the key throw ExecutionException.
            Future<V> existingTask = cache.putIfAbsent(key, task);
            // Note: 2 threads could reach this point, but only one will insert its task.
            if (existingTask != null) {
                // The future for this cache entry has already been initialized
                task = existingTask;
            } else {
                // only initializers of task should run it
                newTask.run();
            }
        }
        // All other access: new or already initialized.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** @see Map#size() */
    public int size() {
        return cache.size();
    }

    /** @see Map#clear() */
    public void clear() {
        cache.clear();
    }

    /**
     * Gets the {@code entrySet} of the cache.
     */
    public Set<Pair<K, V>> entrySet() throws Exception {
        Set<Map.Entry<K, Future<V>>> entries = this.cache.entrySet();
        Set<Pair<K, V>> entrySet = new HashSet<Pair<K, V>>(entries.size());
        for (Map.Entry<K, Future<V>> e : entries) {
            // Each pending value is awaited in turn, up to 10 seconds apiece. One failed or slow
            // value aborts the whole call.
            Pair<K, V> kvp = Pair.create(e.getKey(), e.getValue().get(10, TimeUnit.SECONDS));
            entrySet.add(kvp);
        }
        return entrySet;
    }

    /**
     * Gets the {@code entrySet} of the cache.
     */
    public Set<Pair<K, V>> entrySetUnchecked() {
        try {
            return entrySet();
        } catch (Exception ex) {
            // propagate exception to avoid forcing all callers to write exception handling code
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gets the {@code values} of the cache.
     */
    public Collection<V> values() throws Exception {
        Collection<Future<V>> entries = this.cache.values();
        // A set collapses equal values stored under different keys, so the result can be smaller
        // than size().
        Set<V> values = new HashSet<V>(entries.size());
        for (Future<V> entry : entries) {
            V value = entry.get(10, TimeUnit.SECONDS);
            values.add(value);
        }
        return values;
    }

    /**
     * Gets the {@code values} of the cache.
     */
    public Collection<V> valuesUnchecked() {
        try {
            return values();
        } catch (Exception ex) {
            // propagate exception to avoid forcing all callers to write exception handling code
            throw new RuntimeException(ex);
        }
    }
}

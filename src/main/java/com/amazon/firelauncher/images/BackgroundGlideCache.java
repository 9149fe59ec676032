/*
 * Glide memory cache that keeps a released resource only if it was in use during a configuration
 * change, so the recreated UI can take it back instead of decoding it again. Glide acquires a
 * resource through remove, which marks its key acquired in states and hands out any cached entry.
 * It releases the resource through put, which stores it if onConfigurationChanged flipped the key
 * to cacheable, or otherwise passes it to the removed listener. A key leaves states once its
 * resource is cached or released.
 */
package com.amazon.firelauncher.images;

import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.ArrayMap;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;

import java.util.Objects;

final class BackgroundGlideCache implements MemoryCache, ComponentCallbacks {
    private static final String TAG = FireLog.getTag(BackgroundGlideCache.class);

    private static final Integer CACHE_STATE_ACQUIRED = 0;
    private static final Integer CACHE_STATE_CACHEABLE = 1;

    /**
     * Acquired while the resource is in use, cacheable once a configuration change happened during
     * that use; a key with no entry is not tracked.
     */
    private final ArrayMap<Key, Integer> states = new ArrayMap<>();
    private final ArrayMap<Key, Resource<?>> cache = new ArrayMap<>(8);
    private MemoryCache.ResourceRemovedListener resourceRemovedListener;

    static BackgroundGlideCache create(final Context context) {
        final BackgroundGlideCache cache = new BackgroundGlideCache();
        // Registering on the application context delivers configuration changes for the app's
        // whole life; a null context fails here with NullPointerException.
        Objects.requireNonNull(context).getApplicationContext().registerComponentCallbacks(cache);
        return cache;
    }

    @Override
    public void setSizeMultiplier(final float multiplier) {
        // not supported
    }

    @Override
    public void setResourceRemovedListener(final MemoryCache.ResourceRemovedListener resourceRemovedListener) {
        this.resourceRemovedListener = resourceRemovedListener;
    }

    @Override
    public int getCurrentSize() {
        return cache.size();
    }

    @Override
    public int getMaxSize() {
        // put does not check this limit; only trimMemory uses it, halving it to 4 entries at
        // background trim levels.
        return 8;
    }

    @Override
    public Resource<?> remove(Key key) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "remove()");
        }

        // mark it as acquired
        final Integer previousState = states.put(key, CACHE_STATE_ACQUIRED);

        // The previous state feeds only the debug log below; the key is marked acquired even when
        // nothing was cached, so a later put of it is expected.
        final Resource<?> resource = cache.remove(key);
        if (resource != null) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Acquiring cached resource " + key);
            }
        } else if (RuntimeUtils.isDebuggable()) {
            if (CACHE_STATE_ACQUIRED.equals(previousState)) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Attempting to acquire already acquired resource " + key);
                }
            } else if (CACHE_STATE_CACHEABLE.equals(previousState)) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Acquiring cacheable resource " + key);
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Acquiring absent resource " + key);
                }
            }
        }

        return resource;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onConfigurationChanged()");
        }

        // Every key still tracked belongs to a resource in use right now. Example: an image
        // acquired before a rotation is released by the old view, cached by put, then returned by
        // remove to the new view.
        for (int i = 0; i < states.size(); i++) {
            if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Flipping " + states.keyAt(i)
                        + " from acquired to cacheable");
            }
            // mark acquired images as cacheable
            states.setValueAt(i, CACHE_STATE_CACHEABLE);
        }
    }

    @Override
    public void onLowMemory() {
        // not supported
    }

    @Override
    public Resource<?> put(Key key, Resource<?> resource) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "put()");
        }

        // The state is consumed here, so only the first put after a configuration change caches; a
        // later release of the same key goes to the listener.
        final Integer state = states.remove(key);
        if (CACHE_STATE_CACHEABLE.equals(state)) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Caching cacheable resource " + key);
            }
            return cache.put(key, resource);
        }

        // The old entry is removed and returned, and this method returns before the listener step
        // below.
        final Resource<?> oldResource = cache.remove(key);
        if (oldResource != null) {
            RuntimeUtils.warnOrDie(TAG, "Attempting to put already cached resource " + key
                    + " into the cache.");
            return oldResource;
        }

        if (RuntimeUtils.isDebuggable()) {
            if (CACHE_STATE_ACQUIRED.equals(state)) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Releasing acquired resource " + key);
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Attempting to release absent resource " + key);
                }
            }
        }

        // no longer in use
        releaseResource(key, resource);
        return null;
    }

    @Override
    public void trimMemory(final int level) {
        // TRIM_MEMORY_MODERATE and above empty the cache, background levels keep at most 4
        // entries, and lower levels change nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearMemory();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(getMaxSize() / 2);
        }
    }

    @Override
    public void clearMemory() {
        trimToSize(0);
    }

    private void trimToSize(final int size) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "Trimming cache to " + size + " entries");
        }
        // Entries leave from index 0, which in ArrayMap means lowest key hash, not oldest; each
        // goes through releaseResource so the listener sees it.
        while (cache.size() > size) {
            releaseResource(cache.keyAt(0), cache.removeAt(0));
        }
    }

    /**
     * Without a listener the resource is only dropped from tracking.
     */
    private void releaseResource(final Key key, final Resource<?> resource) {
        states.remove(key);
        if (resourceRemovedListener != null) {
            resourceRemovedListener.onResourceRemoved(resource);
        }
    }
}

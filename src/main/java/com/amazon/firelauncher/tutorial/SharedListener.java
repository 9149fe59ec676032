package com.amazon.firelauncher.tutorial;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shared listener for groups of {@link SettingHolder}s.
 * @param <T> the source type
 */
abstract class SharedListener<T> {
    /**
     * Weak keys let unreferenced holders drop out on their own. This class offers no way to
     * unregister.
     */
    private final Set<SettingHolder<?>> listeners = Collections.newSetFromMap(new WeakHashMap<SettingHolder<?>, Boolean>());
    /**
     * Keys are never removed, so onFirstRegistration runs at most once per key, even if a
     * different source is passed later.
     */
    private final Set<String> registeredKeys = new HashSet<>();

    /**
     * Registers a holder to listen for changes to a key.
     * @param source The source, e.g. a ContentResolver
     * @param key The key to listen to
     * @param holder The holder to listen to the key
     */
    protected final void register(final T source, final String key, final SettingHolder<?> holder) {
        synchronized (listeners) {
            listeners.add(holder);
        }

        if (!registeredKeys.contains(key)) {
            onFirstRegistration(source, key);
            registeredKeys.add(key);
        }
    }

    /**
     * Initial registration of a key.
     */
    protected abstract void onFirstRegistration(final T source, final String key);

    /**
     * Updates all listeners that are interested in the given key.
     * @param key The key that changed, or null for any key.
     */
    protected final void onChange(final String key) {
        final Set<SettingHolder<?>> snapshot;
        synchronized (listeners) {
            snapshot = new HashSet<>(listeners);
        }
        for (final SettingHolder<?> holder : snapshot) {
            // A null on either side matches. An unknown-key change updates every holder, and a
            // holder with a null key is updated on every change.
            if (key == null || holder.key == null || key.equals(holder.key)) {
                holder.updateValue();
            }
        }
    }
}

package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.values.FixedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SafeValue;
import com.amazon.firelauncher.reccardproducer.settings.values.StoredSafeValue;
import com.amazon.sync.api.AttributeStore;

import java.io.Serializable;

public final class SyncAttribute<T extends Serializable> implements StoredSafeValue<T> {
    // The default value to return if no Object is associated with the provided key
    private final T defaultValue;

    // The key with which to find the stored Object
    private final SafeValue<String> key;

    // AttributeStore used to store T data
    private final AttributeStore syncAttributeStore;

    public SyncAttribute(
        final String key,
        final T defaultValue,
        final AttributeStore syncAttributeStore
    ) {
        this(
            new FixedValue<String>(key),
            defaultValue,
            syncAttributeStore
        );
    }

    public SyncAttribute(
        final SafeValue<String> key,
        final T defaultValue,
        final AttributeStore syncAttributeStore
    ) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.syncAttributeStore = syncAttributeStore;
    }

    @Override
    public String key() {
        return key.value();
    }

    @Override
    public T value() {
        // The cast is unchecked under erasure. A stored object of another type fails at the
        // caller's use site, not here.
        return (T) syncAttributeStore.get(key.value(), defaultValue);
    }

    @Override
    public void put(final T object) {
        // Uses key() so writes go to the same freshly resolved key that value() reads.
        syncAttributeStore.put(key(), object);
    }
}

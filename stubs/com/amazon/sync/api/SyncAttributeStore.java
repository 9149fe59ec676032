// Stand-in for the device sync framework (CSF): the device-wide attribute store, kept in memory for the
// life of the process.
package com.amazon.sync.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SyncAttributeStore implements AttributeStore {
    private static final SyncAttributeStore INSTANCE = new SyncAttributeStore();

    private final Map<String, Object> values = new HashMap<>();

    public static SyncAttributeStore getInstance(final Context context) {
        return INSTANCE;
    }

    @Override
    public synchronized Object get(final String key) {
        return values.get(key);
    }

    @Override
    public synchronized Object get(final String key, final Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    @Override
    public synchronized void put(final String key, final Object value) {
        values.put(key, value);
    }
}

// Stand-in for the device sync framework (CSF): a key-value store that keeps values between sync checks.
package com.amazon.sync.api;

public interface AttributeStore {
    Object get(String key);

    Object get(String key, Object defaultValue);

    void put(String key, Object value);
}

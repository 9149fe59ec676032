/*
 * Turns a String, or any SafeValue of String, into a Key; the String constructor wraps its
 * argument in a FixedValue, and value() reads the wrapped value on each call.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

import com.amazon.firelauncher.reccardproducer.settings.values.FixedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.SafeValue;

public final class SimpleKey implements Key {
    private final SafeValue<String> key;

    public SimpleKey(String key) {
        this(new FixedValue<>(key));
    }

    public SimpleKey(SafeValue<String> key) {
        this.key = key;
    }

    @Override public String value() {
        return key.value();
    }
}

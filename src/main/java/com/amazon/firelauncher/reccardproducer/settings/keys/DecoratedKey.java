/*
 * Base for keys that wrap another Key; value() returns the wrapped key's string unchanged unless a
 * subclass overrides it.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public abstract class DecoratedKey implements Key {
    private final Key key;

    public DecoratedKey(Key key) {
        this.key = key;
    }

    public String value() {
        return key.value();
    }
}

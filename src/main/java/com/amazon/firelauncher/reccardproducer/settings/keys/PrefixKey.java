/*
 * Puts a fixed string in front of another key's value; for example, prefix "stores_unavailable_"
 * on key "BOOKS" gives "stores_unavailable_BOOKS".
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public final class PrefixKey extends DecoratedKey implements Key {
    private final String prefix;

    public PrefixKey(Key key, String prefix) {
        super(key);
        this.prefix = prefix;
    }

    @Override
    public String value() {
        return prefix + super.value();
    }
}

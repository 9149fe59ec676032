/*
 * Adds a fixed string after another key's value; for example, key "tab" with suffix "_v2" gives
 * "tab_v2".
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public final class SuffixKey extends DecoratedKey implements Key {
    private final String suffix;

    /**
     * The String form wraps the key in a SimpleKey first.
     */
    public SuffixKey(String key, String suffix) {
        this(new SimpleKey(key), suffix);
    }

    public SuffixKey(Key key, String suffix) {
        super(key);
        this.suffix = suffix;
    }

    @Override
    public String value() {
        return super.value() + suffix;
    }
}

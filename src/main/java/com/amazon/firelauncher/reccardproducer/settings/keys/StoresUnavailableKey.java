package com.amazon.firelauncher.reccardproducer.settings.keys;

/**
 * Gives Arcus Key(s) that provide access to the values specified by a setting in FireLauncher.
 */
public final class StoresUnavailableKey extends DecoratedKey {
    /**
     * Joins both parts with an underscore: "Home" and "video" give
     * "stores_unavailable_Home_video".
     */
    public StoresUnavailableKey(String adapterTitle, String mediaContentType) {
        this(new PrefixKey(
                new SimpleKey(String.format("%s_%s", adapterTitle, mediaContentType)),
                "stores_unavailable_"
        ));
    }

    /**
     * Only the prefix is added: "BOOKS" gives "stores_unavailable_BOOKS".
     */
    public StoresUnavailableKey(String target) {
        this(new PrefixKey(new SimpleKey(target), "stores_unavailable_"));
    }

    public StoresUnavailableKey(Key key) {
        super(key);
    }
}

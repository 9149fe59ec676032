package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Maps a value of one type to another.
 */
public interface Mapping<T, U> {
    /**
     * Maps value of type T to U. May throw if mapping fails.
     */
    U map(T from) throws Exception;
}

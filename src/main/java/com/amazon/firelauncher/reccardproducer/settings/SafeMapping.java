package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Takes a value of type T and returns value of type U.
 *
 * At no time should any exception be thrown by classes implementing this interface.
 *
 * @param <T> type to map
 * @param <U> type to map to
 */
public interface SafeMapping<T, U> extends Mapping<T, U> {
    /**
     * Redeclared without a throws clause so callers need no try block.
     */
    @Override
    U map(T value);
}

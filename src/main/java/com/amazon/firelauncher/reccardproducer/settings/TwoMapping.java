package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Maps two values of type T and U to one value of type V
 *
 * @param <T> type the first value
 * @param <U> type of the second value
 * @param <V> type to map to
 */
public interface TwoMapping<T, U, V> {
    /**
     * May throw, so callers must handle it. SafeTwoMapping is the non-throwing form.
     */
    V map(T type1, U type2) throws Exception;
}

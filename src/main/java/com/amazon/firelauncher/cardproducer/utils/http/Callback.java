package com.amazon.firelauncher.cardproducer.utils.http;

/**
 * Callback function
 * @param <T> the type param of the return item
 */
public interface Callback<T> {
    /**
     * Receives the result when the call succeeds.
     */
    void onResponse(final T t);
    /**
     * Receives the failure in place of a result.
     */
    void onException(final Throwable e);
}

package com.amazon.firecard.remotesettings;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} that is already done with a value known when it is created.
 *
 * @param <T> the value type
 */
public class PreComputedFuture<T> implements Future<T> {

    private final T value;

    public PreComputedFuture(final T value) {
        this.value = value;
    }

    /**
     * A finished computation can't be cancelled.
     */
    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(final long timeout, final TimeUnit unit) {
        return value;
    }
}

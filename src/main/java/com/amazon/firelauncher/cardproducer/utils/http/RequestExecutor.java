package com.amazon.firelauncher.cardproducer.utils.http;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface RequestExecutor
{
    /**
     * Submits the http request to be run.
     * @param request Http request to run.
     * @param priority The priority of this request (higher priority runs before lower priority).
     * @param callback Callback to receive either a response or an exception.
     * @return A Future that represents this request.
     */
    <T> Future<T> execute(
            Callable<T> request,
            Priority priority,
            Callback<T> callback
    );

    /**
     * Constants are declared from highest to lowest priority, so ordinal() grows as priority
     * falls.
     */
    public enum Priority
    {
        HIGH, MEDIUM, LOW
    }
}

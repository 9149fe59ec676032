package com.amazon.firecard.utility.service;

import android.os.RemoteException;

/**
 * One call made on a bound service by {@link ServiceConnector#execute(ServiceCall)}.
 *
 * @param <T> the type of the call's value
 * @param <S> the service interface
 */
public interface ServiceCall<T, S> {

    T execute(S service) throws RemoteException;

    /**
     * The outcome of a call: its value, or the error that kept the service from being reached or
     * that the call threw.
     */
    final class Result {
        public final Object value;
        public final Exception error;

        Result(final Object value, final Exception error) {
            this.value = value;
            this.error = error;
        }
    }
}

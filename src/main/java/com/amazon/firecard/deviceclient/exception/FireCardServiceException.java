package com.amazon.firecard.deviceclient.exception;

/**
 * An exception resulting from an interaction with Fire Card Service.
 */
public class FireCardServiceException extends Exception {
    /**
     * Checked, so every caller must handle or declare it.
     */
    public FireCardServiceException(final String message) {
        super(message);
    }

    public FireCardServiceException(final String message, final Throwable t) {
        super(message, t);
    }

    public FireCardServiceException(final Throwable t) {
        super(t);
    }
}

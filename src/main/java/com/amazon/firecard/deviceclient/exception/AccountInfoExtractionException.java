/*
 * Unchecked exception for failures while obtaining account information, with message,
 * message-and-cause and cause-only constructors.
 */
package com.amazon.firecard.deviceclient.exception;

/**
 * An exception resulting from attempting to obtain account information.
 */
public class AccountInfoExtractionException extends RuntimeException {
    public AccountInfoExtractionException(final String message) {
        super(message);
    }

    public AccountInfoExtractionException(final String message, final Throwable t) {
        super(message, t);
    }

    public AccountInfoExtractionException(final Throwable t) {
        super(t);
    }
}

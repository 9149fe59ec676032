/*
 * Checked exception for failures to access content; the two-argument constructor keeps the
 * underlying cause in the stack trace.
 */
package com.amazon.firelauncher.reccardproducer.utils;

/* Launcher exception regarding content access */
public final class ContentException extends Exception {
    public ContentException(String message) {
        super(message);
    }

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}

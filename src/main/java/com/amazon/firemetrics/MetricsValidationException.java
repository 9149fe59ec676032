package com.amazon.firemetrics;

/**
 * Thrown when a metric's values do not match its schema.
 */
public class MetricsValidationException extends Exception {

    public MetricsValidationException(final String message) {
        super(message);
    }
}

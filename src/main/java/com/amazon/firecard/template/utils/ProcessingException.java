package com.amazon.firecard.template.utils;

/**
 * Thrown when card model data cannot be converted to or from its serialized form.
 */
public class ProcessingException extends Exception {

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}

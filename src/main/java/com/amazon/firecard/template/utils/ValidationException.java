package com.amazon.firecard.template.utils;

/**
 * Thrown when a built card model object (template, item, action) is not valid.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}

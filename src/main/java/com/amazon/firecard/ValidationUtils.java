/*
 * Wraps three checks from the template-level ValidationUtils so card code reports failures as
 * CardValidationException instead of ValidationException. Each method forwards its arguments
 * unchanged, catches the template exception and rethrows it with the field name and the original
 * message.
 */
package com.amazon.firecard;

import com.amazon.firecard.template.utils.ValidationException;

/**
 * The checks of {@link com.amazon.firecard.template.utils.ValidationUtils} for card-level fields,
 * which report a failure as a {@link CardValidationException}.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    public static void checkNotNull(Object value, String name) throws CardValidationException {
        try {
            com.amazon.firecard.template.utils.ValidationUtils.checkNotNull(value, name);
        } catch (ValidationException e) {
            throw new CardValidationException(name, e.getMessage());
        }
    }

    public static void checkNotEmpty(String value, String name) throws CardValidationException {
        try {
            com.amazon.firecard.template.utils.ValidationUtils.checkNotEmpty(value, name);
        } catch (ValidationException e) {
            throw new CardValidationException(name, e.getMessage());
        }
    }

    /**
     * The thrown exception carries name as its field; otherName only goes to the template check.
     */
    public static void checkGreaterComparedTo(int comparison, String name, String otherName)
            throws CardValidationException {
        try {
            com.amazon.firecard.template.utils.ValidationUtils.checkGreaterComparedTo(
                    comparison, name, otherName);
        } catch (ValidationException e) {
            throw new CardValidationException(name, e.getMessage());
        }
    }
}

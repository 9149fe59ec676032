package com.amazon.firecard.template.utils;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Collection;
import java.util.Map;

/**
 * Checks used when card model objects are built. Each check throws a {@link ValidationException}
 * naming the field when it fails.
 */
public final class ValidationUtils {

    private static final String TAG = FireLog.getTag(ValidationUtils.class);

    private ValidationUtils() {
    }

    /**
     * @param objectArray array of objects to be validated for '<b>not null</b>'.
     * @return Returns <b>true</b> if all given objects are not null else returns <b>false</b>
     */
    public static boolean validateInputNotNull(final Object... objectArray) {
        for (Object toValidate : objectArray) {
            if (toValidate == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "object should not be null");
                }
                return false;
            }
        }
        return true;
    }

    public static void checkNotNull(Object value, String name) throws ValidationException {
        if (value == null) {
            throw new ValidationException(name + " must not be null");
        }
    }

    public static void checkNotEmpty(String value, String name) throws ValidationException {
        checkNotNull(value, name);
        if (value.isEmpty()) {
            throw new ValidationException(name + " must not be empty");
        }
    }

    public static void checkNotEmpty(Collection<?> value, String name) throws ValidationException {
        checkNotNull(value, name);
        if (value.isEmpty()) {
            throw new ValidationException(name + " must not be empty");
        }
    }

    public static void checkNotEmpty(Map<?, ?> value, String name) throws ValidationException {
        checkNotNull(value, name);
        if (value.isEmpty()) {
            throw new ValidationException(name + " must not be empty");
        }
    }

    /**
     * @param value         Value to check
     * @param expected      Value it must equal
     * @param name          Name of the value
     * @param expectedName  Name of the expected value
     */
    public static void checkEqualTo(int value, int expected, String name, String expectedName)
            throws ValidationException {
        if (value != expected) {
            throw new ValidationException(name + " (" + value + ") must be equal to " + expectedName);
        }
    }

    /**
     * @param comparison Result of comparing the first value to the second (as by compareTo)
     * @param name       Name of the first value
     * @param otherName  Name of the second value
     */
    public static void checkGreaterComparedTo(int comparison, String name, String otherName)
            throws ValidationException {
        if (comparison <= 0) {
            throw new ValidationException(name + " must be greater than " + otherName);
        }
    }

    /**
     * @param comparison Result of comparing the first value to the second (as by compareTo)
     * @param name       Name of the first value
     * @param otherName  Name of the second value
     */
    public static void checkGreaterOrEqualComparedTo(int comparison, String name, String otherName)
            throws ValidationException {
        if (comparison < 0) {
            throw new ValidationException(name + " must be greater than or equal to " + otherName);
        }
    }
}

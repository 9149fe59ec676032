/*
 * Static helpers: one hashes several values together through Arrays.hashCode, and one compares two
 * values that may be null.
 */
package com.amazon.CoralAndroidClient.ClientBase;

import java.util.Arrays;

public class Helper {
    public static int hash(final Object... objs) {
        return Arrays.hashCode(objs);
    }

    /**
     * Null-safe equality check.
     */
    public static boolean equals(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

/*
 * Receives typed attribute key/value pairs, one method per value type.
 */
package com.amazon.firecard.arcus;

/* package */ interface ArcusAttributeAcceptor {
    void putDouble(String key, Double value);

    void putBoolean(String key, Boolean value);

    void putString(String key, String value);
}

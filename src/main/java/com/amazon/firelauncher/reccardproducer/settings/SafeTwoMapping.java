/*
 * Two-argument mapping whose map, unlike TwoMapping, declares no checked exceptions.
 */
package com.amazon.firelauncher.reccardproducer.settings;

public interface SafeTwoMapping<T, U, V> {
    V map(T type1, U type2);
}

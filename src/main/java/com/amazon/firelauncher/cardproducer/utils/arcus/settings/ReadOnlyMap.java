/*
 * Read-only lookup contract in which each call supplies its own default.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

public interface ReadOnlyMap<K,V> {

    V get(K key, V defVal);

}

/*
 * Generic single-value container: put stores a value, and get returns it.
 */
package com.amazon.firelauncher.appsgrid.model;

public interface ValueHolder<T> {
    void put(T value);
    T get();
}

package com.amazon.firelauncher.utils;

/**
 * Supplies a value when it is first needed instead of when the user is built.
 */
public interface LazyLoad<T> {
    T get();
}

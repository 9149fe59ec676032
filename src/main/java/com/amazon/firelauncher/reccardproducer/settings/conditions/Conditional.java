/*
 * Declares a single value whose choice may depend on a Condition, as If does.
 */
package com.amazon.firelauncher.reccardproducer.settings.conditions;

public interface Conditional<T> {
    T value();
}

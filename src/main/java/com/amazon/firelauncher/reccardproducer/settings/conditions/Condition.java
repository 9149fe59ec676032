/*
 * Declares a yes-or-no test that If asks to pick one of two values.
 */
package com.amazon.firelauncher.reccardproducer.settings.conditions;

public interface Condition {
    boolean isTrue();
}

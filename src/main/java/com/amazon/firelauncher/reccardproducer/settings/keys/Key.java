/*
 * Marks a SafeValue of String whose value is used as a settings key.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

import com.amazon.firelauncher.reccardproducer.settings.values.SafeValue;

public interface Key extends SafeValue<String> {
}

/*
 * Declares a keyed lookup that returns a typed setting and may throw any Exception.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

public interface RemoteSettingsStore<T> {
    T value(String key) throws Exception;
}

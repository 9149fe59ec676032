/*
 * Declares the two identifiers that a remote configuration set exposes: one used for fetching and
 * one readable name.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs;

public interface ConfigId {
    String appConfigId();
    String readableId();
}

/*
 * Endpoint that also reports an integer version alongside scheme, authority and root.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

public interface VersionedEndpoint extends Endpoint {
    int getVersion();
}

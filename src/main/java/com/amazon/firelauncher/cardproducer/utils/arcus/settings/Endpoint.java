/*
 * Contract exposing the scheme, authority and root of a service address.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

public interface Endpoint {
    String getScheme();
    String getAuthority();
    String getRoot();
}

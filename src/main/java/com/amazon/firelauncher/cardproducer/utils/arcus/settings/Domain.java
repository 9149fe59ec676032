/*
 * Contract for turning a marketplace identifier into a domain name string.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

public interface Domain {

    String getName(String marketplace);

}

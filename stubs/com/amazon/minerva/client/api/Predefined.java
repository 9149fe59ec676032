// Stand-in for the device metrics service client (Minerva client API): the attributes that the
// metrics service fills in itself for an event.
package com.amazon.minerva.client.api;

/**
 * Attributes whose values come from the device, not from the event.
 */
public enum Predefined {
    SOFTWARE_VERSION,
    PLATFORM,
    DEVICE_TYPE,
    DEVICE_ID,
    CUSTOMER_ID,
    MARKETPLACE_ID,
    MODEL,
    COUNTRY_OF_RESIDENCE,
    OTA_GROUP_NAME,
    DEVICE_LANGUAGE
}

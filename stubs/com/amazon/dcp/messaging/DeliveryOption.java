// Stand-in for the device messaging (ODOT) client library, written from the launcher's calls.
package com.amazon.dcp.messaging;

/** Options for delivering a queued message; the launcher passes none. */
public enum DeliveryOption {
    EXPEDITED
}

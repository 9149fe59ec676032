// Stand-in for the device messaging (ODOT) client library, written from the launcher's calls.
package com.amazon.dcp.messaging;

/** A message could not be queued. */
public class OdotQueueMessageException extends Exception {
    public OdotQueueMessageException(final String message) {
        super(message);
    }

    public OdotQueueMessageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.model;

/** A failure of the weblab client. */
public class MobileWeblabException extends Exception {
    public MobileWeblabException(final String message) {
        super(message);
    }

    public MobileWeblabException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

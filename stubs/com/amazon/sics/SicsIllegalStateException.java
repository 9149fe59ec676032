// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** An error of the image cache. */
public class SicsIllegalStateException extends SicsException {
    public SicsIllegalStateException(final String message) {
        super(message);
    }

    public SicsIllegalStateException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

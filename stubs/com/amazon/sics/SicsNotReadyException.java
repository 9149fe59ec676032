// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** An error of the image cache. */
public class SicsNotReadyException extends SicsException {
    public SicsNotReadyException(final String message) {
        super(message);
    }

    public SicsNotReadyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Which state of an image is asked for: the one before the last change, the current one, or the requested one. */
public enum SicsOperationProgress {
    Previous,
    Current,
    Pending
}

// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Image states, in increasing order of what is held: nothing, a file on disk, a decoded drawable. */
public enum SicsImageState {
    NotLoaded,
    Downloaded,
    Available
}

// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Told about image state changes, errors and the cache becoming ready. Called on the cache's looper. */
public interface ISicsObserver {
    void onSicsImageChanged(ISicsImage sicsImage);

    void onSicsError(ISicsImage sicsImage, SicsError sicsError);

    void onSicsReady();
}

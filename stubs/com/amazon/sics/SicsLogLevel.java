// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** How much the cache logs; each level includes the ones after it. */
public enum SicsLogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error,
    None
}

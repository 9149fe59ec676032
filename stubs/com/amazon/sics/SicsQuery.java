// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Selects images for {@link ISicsCache#query(SicsQuery)}. */
public interface SicsQuery {
    boolean matches(ISicsImage image);
}

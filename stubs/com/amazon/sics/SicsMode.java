// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** How decoded images are held. */
public enum SicsMode {
    Auto,
    DirectTexture
}

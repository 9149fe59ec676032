/*
 * Holds no members; the private constructor blocks creating instances.
 */
package com.amazon.firelauncher.weblab;

public final class LauncherWeblabs {

    private LauncherWeblabs() {
        // not instantiable
    }
}

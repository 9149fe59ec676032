/*
 * Callback with a single onUpdate method that takes no arguments and returns nothing.
 */
package com.amazon.firelauncher.templatedatasources;

public interface FilterUpdateListener {
    void onUpdate();
}

package com.amazon.firelauncher;

/**
 * Listen for taps on the header shortcuts menu.
 */
public interface HeaderMenuListener {

    /**
     * Called when a menu item is tapped.
     * @param component The component that was tapped.
     */
    void onMenuTapDown(String component);

    /**
     * Called when a tap on a menu item is cancelled.
     * @param component The component whose tap was cancelled.
     */
    void onMenuTapCancelled(String component);

}

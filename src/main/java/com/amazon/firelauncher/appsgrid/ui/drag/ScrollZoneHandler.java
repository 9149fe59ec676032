package com.amazon.firelauncher.appsgrid.ui.drag;

/**
 * Interface used to handle interactions with the scrollable areas in Apps Grid View.
 */
public interface ScrollZoneHandler {
    /**
     * Called when the dragged item is over the top scrollable zone.
     */
    void onItemOverTop();

    /**
     * Called when the dragged item is over the bottom scrollable zone.
     */
    void onItemOverBottom();

    /**
     * Called when the dragged item has left all scrollable zones.
     */
    void onItemLeave();
}

package com.amazon.firelauncher.appsgrid;

/**
 * Provides an interface for toggling scrims
 */
public interface ScrimDecorator {
    /**
     * Display the scrim
     */
    void displayScrim();

    /**
     * Hide the scrim
     */
    void hideScrim();
}

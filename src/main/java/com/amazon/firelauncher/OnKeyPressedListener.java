package com.amazon.firelauncher;

/**
 * Listen for key presses handled by the launcher activity.
 */
public interface OnKeyPressedListener {

    /**
     * Called when the back key is pressed.
     */
    void onBackPressed();
}

package com.amazon.firelauncher;

/**
 * Listen for a page, view or adapter becoming visible or hidden to the user.
 */
public interface OnVisibilityChangedListener {

    /**
     * @param visible true when it becomes visible, false when it is hidden.
     */
    void onVisibilityChanged(boolean visible);
}

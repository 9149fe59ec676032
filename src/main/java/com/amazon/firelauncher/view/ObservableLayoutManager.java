package com.amazon.firelauncher.view;

/**
 * A layout manager that can notify registered OnLayoutListeners.
 */
public interface ObservableLayoutManager {
    /**
     * Add a LayoutListener to listen for updates from this ObservableLayoutManager.
     * @param listener The LayoutListener to register to this ObservableLayoutManager.
     */
    void addOnLayoutListener(OnLayoutListener listener);

    /**
     * Remove a LayoutListener from this ObservableLayoutManager.
     * @param listener The LayoutListener to remove from this ObservableLayoutManager.
     */
    void removeOnLayoutListener(OnLayoutListener listener);
}

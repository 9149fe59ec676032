package com.amazon.firelauncher.view;

/**
 * Allows showing and hiding of arbitrary views and notify listeners when a view's visibility state has changed.
 */
public interface HideableViews {
    /**
     * Hides the view identified by <code>id</code> and notifies listeners.
     */
    void hideView(final String id);

    /**
     * Shows the view previously hidden identified by <code>id</code> and notifies listeners.
     */
    void showView(final String id);

    /**
     * Returns the visibility state of the view identified by <code>id</code>.
     */
    boolean isViewDisplayed(final String id);

    /**
     * Implement this to be notified when a view's visibility is changed.
     */
    interface Listener {
        /**
         * Invoked when the visibility state of the view identified by `viewId` changes to `isDisplayed`.
         */
        void onDisplayChanged(final String viewId, final boolean isDisplayed);
    }

    /**
     * Registers to be notified when the view identified by `viewId`'s visibility state changes.
     */
    void registerListener(final String viewId, final Listener listener);

    /**
     * Unregisters from `viewId`.
     */
    void unregisterListener(final String viewId, final Listener listener);
}

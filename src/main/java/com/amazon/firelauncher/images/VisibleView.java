package com.amazon.firelauncher.images;

/**
 * Interface which allows a view on screen to be used as a source of (first/last) visible position
 * information.
 */
interface VisibleView {
    /**
     * Returns index of first visible position in the view, or
     * RecyclerView.NO_POSITION if it can't be determined.
     */
    int getFirstVisiblePosition();

    /**
     * Returns index of last visible position in the view, or
     * RecyclerView.NO_POSITION if it can't be determined.
     */
    int getLastVisiblePosition();

    /** Maps a position in the visible view to a corresponding image memory managed index. */
    int mapPositionToIndex(int position);

    /**
     * Receives the VisibleView that changed, so one listener can serve several views.
     */
    interface ViewHierarchyChangeListener {
        void onViewHierarchyChanged(VisibleView view);
    }

    /** Adds a listener to be called when one of the visible positions changes. */
    void registerViewHierarchyChangeListener(ViewHierarchyChangeListener listener);
    /**
     * Removes a listener added with registerViewHierarchyChangeListener.
     */
    void unregisterViewHierarchyChangeListener(ViewHierarchyChangeListener listener);
}

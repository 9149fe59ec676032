package com.amazon.firelauncher.appsgrid.ui.drag;

/**
 * Callbacks through which DragController asks the app about a drag and reports its result. Each
 * drop leads to exactly one of onMerge, onItemSettled or onItemMoved.
 */
public interface DragDelegate {
    /**
     * Dragged to a new position in apps grid
     * @param data dragged object
     */
    void onEnter(Object data);

    /**
     * Up to client when an item has moved in apps grid
     * @param data dragged object
     * @param finalPosition final position
     */
    void onItemMoved(Object data, int finalPosition);

    /**
     * Up to client when an item has settled into its end position
     * @param data dragged object
     */
    void onItemSettled(Object data);

    /**
     * Canceled or recovered from illegal state
     */
    void onCancelled();

    /**
     * Handle a merge of two items
     * @param source
     * @param target
     */
    void onMerge(Object source, Object target);

    /**
     * Allow the merge
     * @param source
     * @param target
     * @return boolean
     */
    boolean canMerge(Object source, Object target);

    /**
     * Has left the press boundary while dragging.
     */
    void onLeavingPressBoundary();

    /**
     * Whether the draggable item is within the overall bounds
     * @param x
     * @param y
     * @return boolean
     */
    boolean isWithinBounds(int x, int y);

    /**
     * Whether pushing right/left is allowed
     * @return true if pushing allowed (dragged item should be moved)
     */
    boolean canPushHorizontal();

    /**
     * Whether pushing up/down is allowed
     * @return true if pushing allowed (dragged item should be moved)
     */
    boolean canPushVertical();

    /**
     * Whether the drag is allowed
     * @return true if enabled
     */
    boolean isDragEnabled();
}

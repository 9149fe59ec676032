package com.amazon.firelauncher.appsgrid.ui.drag;

/**
 * Drag Adapter interface.
 */

public interface DragAdapter {
    /**
     * Get the position of the element in the list with the given ID.
     *
     * @param itemId item's id
     *
     * @return item's position
     */
    int getPositionForId(final long itemId);

    /**
     * Add Item to the list.
     *
     * @param item item to add
     * @return id of the added item
     */
    long addItem(final Object item);

    /**
     * Remove/delete Item of the given id.
     *
     * @param itemId item's id
     */
    void removeItem(final long itemId);

    /**
     * Check if the drag view can be dragged and dropped.
     *
     * @param itemId item's id
     * @return {@code true} if the item can be dragged and dropped
     */
    boolean isItemMovable(final long itemId);

    /**
     * Check if the drag view is the one being moved.
     *
     * @param itemId item's id
     * @return {@code true} if the item is being moved
     */
    boolean isItemMoving(final long itemId);

    /**
     * Set the drag view is moving state.
     *
     * @param itemId item's id
     * @param moving whether the item is being moved
     */
    void setItemMoving(final long itemId, final boolean moving);

    /**
     * Move the view within the list.
     *
     * @param fromPosition start position of the move
     * @param toPosition end position of the move
     */
    void moveItem(final int fromPosition, final int toPosition);
}

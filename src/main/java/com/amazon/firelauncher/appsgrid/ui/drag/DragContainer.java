package com.amazon.firelauncher.appsgrid.ui.drag;

/**
 * Item containers which are able to hold item views and thus also drag views are required to
 * implement this interface so that the drag logic can interact with them.
 */
public interface DragContainer {

    /**
     * Enter a location on the screen that doesn't contains a drag view.
     *
     * @param dragItem the item that is hovering
     */
    void onEnter(final Object dragItem);

    /**
     * Leave a location that doesn't contain a drag view.
     *
     * @param dragItem the item that is hovering
     */
    void onLeave(final Object dragItem);

    /**
     * Drop a drag view in a location that doesn't contain a drag view.
     *
     * @param x               the drop x coordinate
     * @param y               the drop y coordinate
     * @param dragItem the item that is hovering
     */
    void onDrop(final int x, final int y, final Object dragItem);

    /**
     * Hover the dragged item, but not on top of another drag view
     *
     * @param x               the x coordinate
     * @param y               the y coordinate
     * @param dragItem the item that is hovering
     */
    void onHover(final int x, final int y, final Object dragItem);
}

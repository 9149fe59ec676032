/*
 * Gives every DragDelegate method a default so a subclass overrides only what it needs. Horizontal
 * pushes are allowed, while vertical pushes and merges are refused. Every point counts as inside
 * bounds, dragging is enabled, and all event callbacks do nothing.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

/**
 * Simple adapter for DragDelegate.
 */
public class SimpleDragDelegate implements DragDelegate {
    @Override
    public boolean canPushHorizontal() {
        return true;
    }

    @Override
    public boolean canPushVertical() {
        return false;
    }

    @Override
    public boolean canMerge(Object target, Object droppedItem) {
        return false;
    }

    @Override
    public boolean isWithinBounds(int x, int y) {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public void onEnter(Object droppedItem) {
    }

    @Override
    public void onLeavingPressBoundary() {}

    @Override
    public void onItemMoved(Object item, int index) {}

    @Override
    public void onMerge(Object target, Object droppedItem) {}

    @Override
    public void onItemSettled(Object item) {}

    @Override
    public void onCancelled() {}
}

/*
 * Receives adapter positions from DragController at drag start, each push, merge hover, merge and
 * drop.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

public interface DragEventListener {
    void onDragStart(int startPosition);
    void onDraggedItem(int position);
    void onDrop(int endPosition);
    void onMerge(int from, int to);
    void onDragOver(int draggedPosition, int targetPosition);
}

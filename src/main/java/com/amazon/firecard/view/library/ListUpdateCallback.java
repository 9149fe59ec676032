/*
 * Redeclares the four androidx RecyclerView ListUpdateCallback methods in this package's own
 * interface, adding nothing to their contract.
 */
package com.amazon.firecard.view.library;

public interface ListUpdateCallback extends androidx.recyclerview.widget.ListUpdateCallback {
    void onInserted(int position, int count);

    void onRemoved(int position, int count);

    void onMoved(int fromPosition, int toPosition);

    void onChanged(int position, int count, Object payload);
}

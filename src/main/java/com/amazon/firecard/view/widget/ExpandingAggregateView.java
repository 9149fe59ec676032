package com.amazon.firecard.view.widget;

import android.view.View;

import com.amazon.firecard.view.library.ExpansionStateResponder;

/**
 * A hybrid Aggregate/State View which expands or collapses in size.
 */

public interface ExpandingAggregateView {
    /**
     * Retrieves the view at the given index
     * @param index the position of the view to get. Index 0 represents the first child view.
     * @return the view at index
     */
    View getChildView(int index);

    /**
     * Returns the number of Views in this widget.
     * @return the number of children
     */
    int size();

    /**
     * Adds the given {@link ExpandStateChangeListener}
     * @param listener Listener to notify when the widget collapses or expands
     */
    void addExpandStateChangeListener(ExpandStateChangeListener listener);

    /**
     * Removes the given {@link ExpandStateChangeListener}
     * @param listener Listener to remove
     */
    void removeExpandStateChangeListener(ExpandStateChangeListener listener);

    /**
     * A callback interface for change in state
     */
    interface ExpandStateChangeListener {
        /**
         * Extension point that is called when an ExpandingAggregateView is expanded or collapsed.
         *
         * @param state The new expansion state.
         */
        void onStateChange(ExpansionStateResponder.State state);
    }
}

/*
 * Keeps a set of RecyclerViews and answers position and view holder queries across all of them, so
 * callers can look up a child without knowing which list holds it. tearDown empties the set.
 */
package com.amazon.firelauncher.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;

import java.util.HashSet;
import java.util.Set;

public class RecyclerViewsHolder {
    private Set<RecyclerView> recyclerViews;

    public RecyclerViewsHolder() {
        this.recyclerViews = new HashSet<>();
    }

    public void add(final RecyclerView newRecyclerView) {
        recyclerViews.add(newRecyclerView);
    }

    public void remove(final RecyclerView recyclerView) {
        recyclerViews.remove(recyclerView);
    }

    /**
     * Asks each list in turn and returns the first non-negative adapter position. The set's
     * iteration order is unspecified, and NO_POSITION comes back when no list knows the child or
     * the set is empty.
     */
    public int getChildAdapterPosition(final View child) {
        for (RecyclerView rv : recyclerViews) {
            final int position = rv.getChildAdapterPosition(child);
            if (position > RecyclerView.NO_POSITION) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;

    }

    /**
     * Takes the maximum over all lists; for example, lists reporting 3 and 7 give 7, and an empty
     * set gives NO_POSITION.
     */
    public int findHighestVisibleDataSourcePosition(final ImpressionMetricsHandler.VisibleCardFinder finder) {
        int highestVisible = RecyclerView.NO_POSITION;
        for (RecyclerView rv : recyclerViews) {
            final int visibleForRecycler = finder.findHighestVisibleDataSourcePosition(rv);
            if (visibleForRecycler > highestVisible) {
                highestVisible = visibleForRecycler;
            }
        }
        return highestVisible;
    }

    /**
     * Only the list that is the view's direct parent is asked for a holder; null is returned when
     * no tracked list is that parent.
     */
    public RecyclerView.ViewHolder getChildViewHolder(final View view) {
        for (RecyclerView rv : recyclerViews) {
            if (rv == view.getParent()) {
                final RecyclerView.ViewHolder viewHolder = rv.getChildViewHolder(view);
                if (viewHolder != null) {
                    return viewHolder;
                }
            }
        }
        return null;
    }

    public void tearDown() {
        recyclerViews.clear();
    }
}

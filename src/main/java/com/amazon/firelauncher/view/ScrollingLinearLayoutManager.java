package com.amazon.firelauncher.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.widget.LinearVisibilityLayoutManager;

/**
 * The {@link LinearLayoutManager} of {@link ScrollingLinearRecyclerView}; it tells its
 * {@link OnLayoutListener}s after each layout of the children.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager
        implements ObservableLayoutManager, LinearVisibilityLayoutManager {
    private final LayoutObservation onLayout = new LayoutObservation();

    public ScrollingLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        onLayout.dispatchOnLayout();
    }

    @Override
    public void addOnLayoutListener(final OnLayoutListener listener) {
        onLayout.addObserver(listener);
    }

    @Override
    public void removeOnLayoutListener(final OnLayoutListener listener) {
        onLayout.removeObserver(listener);
    }
}

package com.amazon.firelauncher.metrics.cardfinder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;

/**
 * Finds the last (highest index) visible grid item if it meets the visibility threshold,
 * otherwise the last completely visible one.
 */
public class VisibleGridFinder extends PartiallyVisibleCardFinder {

    private static final String TAG = FireLog.getTag(LinearCardFinder.class);

    /**
     * Finds the last visible position that meets the visibility threshold.
     * @param recyclerView a non-null recycler view
     * @return a valid adapter position of a card or -1
     */
    @Override
    public int findHighestVisibleDataSourcePosition(@NonNull final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return -1;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridViewLayoutManager)) {
            RuntimeUtils.warnOrDie(TAG, "Expected a GridViewLayoutManager but got: " + layoutManager);
            return -1;
        }

        final GridViewLayoutManager gridLayoutManager = (GridViewLayoutManager) layoutManager;

        final int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

        if (lastVisiblePosition == -1) {
            return -1;
        }

        final View view = gridLayoutManager.findViewByPosition(lastVisiblePosition);

        // The position has no attached view to measure, so no position is reported.
        if (view == null) {
            return -1;
        }

        // When the last visible item falls short, the fallback is the last completely visible one.
        // In a grid that can be a whole row lower, or -1.
        if (viewMeetsVisibilityThreshold(view)) {
            return lastVisiblePosition;
        }

        return gridLayoutManager.findLastCompletelyVisibleItemPosition();
    }
}

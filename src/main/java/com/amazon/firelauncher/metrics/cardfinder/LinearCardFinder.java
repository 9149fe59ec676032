package com.amazon.firelauncher.metrics.cardfinder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.widget.LinearVisibilityLayoutManager;

/**
 * Finds the last (highest index) visible card. If it doesn't meet the visibility threshold, finds the second to last.
 */
public class LinearCardFinder extends PartiallyVisibleCardFinder {

    private static final String TAG = FireLog.getTag(LinearCardFinder.class);

    // Uses the default threshold of 0.75
    public LinearCardFinder() {
        super();
    }

    /**
     * Percentage of height that view height must reach to be counted. Expects your LayoutManager to
     * have a similar algorithm.
     * @param defaultVisibilityThreshold a float between 0.0f and 1.0f
     */
    public LinearCardFinder(final float defaultVisibilityThreshold) {
        super(defaultVisibilityThreshold);
    }

    /**
     * Finds the last position that is visible and meets the visibility threshold.
     * @param recyclerView a non-null recycler view
     * @return a valid adapter position of a card or -1
     */
    @Override
    public int findHighestVisibleDataSourcePosition(final @NonNull RecyclerView recyclerView) {
        if (recyclerView == null) {
            return -1;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The cast below needs a LinearVisibilityLayoutManager. Any other manager, including null
        // when none is set, goes through warnOrDie and yields -1.
        if (!(layoutManager instanceof LinearVisibilityLayoutManager)) {
            RuntimeUtils.warnOrDie(TAG, "Expected a LinearVisibilityLayoutManager but got: " + layoutManager);
            return -1;
        }

        final LinearVisibilityLayoutManager linearLayout = (LinearVisibilityLayoutManager) layoutManager;

        // Finds the last visible position
        int adapterPosition = linearLayout.findLastVisibleItemPosition();

        // -1 means nothing is visible, for example with an empty adapter, and is passed through
        // unchanged.
        if (adapterPosition == -1) {
            return -1;
        }
        // The last visible card may be only partially visible. If it doesn't meet the visibility threshold,
        // the previous card is taken instead.

        final View view = linearLayout.findViewByPosition(adapterPosition);
        // A null view means the position has no attached view, so no position is reported.
        if (view != null) {
            // Example: the last visible position is 5 and only 60% of it shows with threshold
            // 0.75, so 4 is returned without checking card 4. A failing card at position 0 gives
            // -1.
            if (!viewMeetsVisibilityThreshold(view)) {
                // decrement because this one isn't visible enough. It must be one card to the left.
                return adapterPosition - 1;
            }
        } else {
            return -1;
        }
        return adapterPosition;
    }
}

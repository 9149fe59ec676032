package com.amazon.firelauncher.metrics.cardfinder;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firecard.view.widget.LinearVisibilityLayoutManager;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;

/**
 * Finds visible Up Next cards by checking each card against the bounds of the enclosing
 * Up Next RecyclerView, so that cards cut off by that parent are not counted.
 */
public class UpNextCardFinder implements ImpressionMetricsHandler.VisibleCardFinder {

    private static final String TAG = FireLog.getTag(UpNextCardFinder.class);
    private final float defaultVisibilityThreshold;
    /**
     * These two fields are set by findHighestVisibleDataSourcePosition before any card is checked.
     * viewMeetsVisibilityThreshold compares against the values from the latest find call, or 0
     * before the first one.
     */
    private int upNextParentRecyclerViewWidth;
    private int upNextParentRecyclerViewLeftOffset;

    // Default threshold is 0.75
    public UpNextCardFinder() {
        this(0.75f);
    }

    /**
     * Percentage of width that must lie within the parent to be counted.
     * @param defaultVisibilityThreshold a float between 0.0f and 1.0f
     */
    public UpNextCardFinder(final float defaultVisibilityThreshold) {
        this.defaultVisibilityThreshold = defaultVisibilityThreshold;
    }

    /**
     * Checks the visibility of the given view.
     * @param view The view to check against its parent.
     * @return true if the view meets the visibility threshold
     */
    @Override
    public boolean viewMeetsVisibilityThreshold(final View view) {
        return viewMeetsVisibilityThreshold(view, this.defaultVisibilityThreshold);
    }

    /**
     * Walks the cards from the first visible one up to the last visible one and returns the
     * last position before the first card that doesn't meet the visibility threshold.
     * @param recyclerView a non-null recycler view.
     * @return a valid position or -1.
     */
    @Override
    public int findHighestVisibleDataSourcePosition(final @NonNull RecyclerView recyclerView) {
        // Bounds are meaningless before the first layout, so this case returns quietly instead of
        // going through warnOrDie.
        if (recyclerView == null || !ViewCompat.isLaidOut(recyclerView)) {
            // Not laid out yet; exit without logging an error.
            return -1;
        }

        if (!(recyclerView instanceof CarouselRecyclerView)) {
            RuntimeUtils.warnOrDie(TAG, "Expected a CarouselRecyclerView but got: " + recyclerView);
            return -1;
        }

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearVisibilityLayoutManager)) {
            RuntimeUtils.warnOrDie(TAG, "Expected a LinearVisibilityLayoutManager but got: " + layoutManager);
            return -1;
        }

        final LinearVisibilityLayoutManager linearLayout = (LinearVisibilityLayoutManager) layoutManager;

        int adapterPosition = linearLayout.findLastVisibleItemPosition();
        if (adapterPosition == -1) {
            return -1;
        }

        // Parent width and offset are recomputed on every call.
        final Rect parentRect = new Rect();
        // Walks up from the carousel's parent to the nearest enclosing RecyclerView. With no such
        // ancestor there is no right edge to test, so -1 is returned.
        final RecyclerView upNextParentRecyclerView = findUpNextMainRecyclerView((View) recyclerView.getParent());
        if (upNextParentRecyclerView == null) {
            return -1;
        }

        // The global rect is in screen coordinates, the same space as the card's
        // getGlobalVisibleRect, so the two lefts can be compared.
        upNextParentRecyclerView.getGlobalVisibleRect(parentRect);

        upNextParentRecyclerViewWidth = upNextParentRecyclerView.getWidth();
        upNextParentRecyclerViewLeftOffset = parentRect.left;

        // The scan starts at the first visible item and stops at the first card that
        // fails. Example: cards 0–2 pass and 3 fails, so 2 is returned. If any position in that
        // range has no attached view, the result is -1.
        for (int i = Math.max(0, linearLayout.findFirstVisibleItemPosition()); i <= adapterPosition; i++) {
            View view = linearLayout.findViewByPosition(i);
            if (view == null) {
                return -1;
            } else if (!(ViewCompat.isLaidOut(view))) {
                return i - 1;
            } else if (!viewMeetsVisibilityThreshold(view)) {
                return i - 1;
            }
        }

        return adapterPosition;
    }

    /**
     * Checks the visibility of the given view. The view is visible if the point at
     * minimumThreshold of its width, measured from its left edge, lies left of the
     * right edge of the Up Next parent RecyclerView.
     * @param view the view to check against its parent.
     * @param minimumThreshold a float between 0.0f and 1.0f.
     * @return true if the view meets the visibility condition.
     */
    protected boolean viewMeetsVisibilityThreshold(final @NonNull View view, final float minimumThreshold) {
        if (view == null) {
            return false;
        }
        boolean visible = false;
        final Rect rect = new Rect();

        view.getGlobalVisibleRect(rect);

        final int cardLeft = rect.left;
        final int cardWidth = view.getWidth();

        // Only the right edge is tested. Example: parent left 100 and width 1000 give an edge of
        // 1100. A card at left 900 with width 200 reaches 900 + 150 = 1050 at threshold 0.75, so
        // it is visible.
        if (upNextParentRecyclerViewLeftOffset + upNextParentRecyclerViewWidth > cardLeft + cardWidth * minimumThreshold) {
            visible = true;
        }
        return visible;
    }

    /**
     * ScrollingTemplateView is tested before RecyclerView, so it is passed over even when it is
     * one. Null input or a parent that is not a ViewGroup returns null.
     */
    private @Nullable RecyclerView findUpNextMainRecyclerView(@Nullable final View recyclerView) {
        if (recyclerView instanceof ScrollingTemplateView) {
            return findUpNextMainRecyclerView((View) recyclerView.getParent());
        } else if (recyclerView instanceof RecyclerView) {
            return (RecyclerView) recyclerView;
        } else if (recyclerView instanceof ViewGroup) {
            return findUpNextMainRecyclerView((View) recyclerView.getParent());
        } else {
            return null;
        }
    }
}

package com.amazon.firelauncher.metrics.cardfinder;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;

/**
 * An abstract VisibleCardFinder that just makes it easier to
 * look for the <i>last</i> partially visible view.
 */
public abstract class PartiallyVisibleCardFinder implements ImpressionMetricsHandler.VisibleCardFinder {

    /**
     * Both rects are reused on every call instead of being allocated, so one instance must not
     * check views from two threads at once.
     */
    private final Rect cardRect = new Rect();
    private final Rect parentRect = new Rect();
    private final float defaultVisibilityThreshold;

    private static final String TAG = FireLog.getTag(PartiallyVisibleCardFinder.class);

    // Default threshold is 0.75
    public PartiallyVisibleCardFinder() {
        // With 0.75, at least three quarters of the view's height must lie inside its parent.
        this(0.75f);
    }

    /**
     * Percentage of height that view height must reach to be counted. Expects your LayoutManager to
     * have a similar algorithm.
     * @param defaultVisibilityThreshold a float between 0.0f and 1.0f
     */
    public PartiallyVisibleCardFinder(final float defaultVisibilityThreshold) {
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
     * Checks the visibility of the given view. Its visibility is defined as
     * (the visible height of its view rect) / (the view's height) >= minimumThreshold.
     * A view whose rect doesn't intersect with its parent's rect never meets the condition.
     * @param view the view to check against its parent
     * @param minimumThreshold a float between 0.0f and 1.0f
     * @return true if the view meets the visibility condition
     */
    protected boolean viewMeetsVisibilityThreshold(final View view, final float minimumThreshold) {
        if (view == null) {
            return false;
        }
        final ViewParent parent = view.getParent();
        // A detached view (null parent) or a parent that is not a ViewGroup has no bounds to test
        // against, so it counts as not visible.
        if (!(parent instanceof ViewGroup)){
            RuntimeUtils.warnOrDie(TAG, "Unexpected ViewParent type: " + parent);
            return false;
        }
        final ViewGroup parentGroup = (ViewGroup) parent;
        // getLeft/getTop are relative to the parent, so the parent rect starts at 0,0 in the same
        // coordinate space.
        cardRect.set(view.getLeft(), // Use the raw scroll coords, not the post-scrolled coords.
                view.getTop(),
                view.getRight(),
                view.getBottom());
        parentRect.set(0, 0, parentGroup.getWidth(), parentGroup.getHeight());
        final boolean visible;

        // If the intersect returns false, that means the card is completely out of view.
        if (cardRect.intersect(parentRect)) {
            // A zero-height view gives NaN here, and NaN never compares as >= the threshold.
            visible = (float) cardRect.height() / view.getHeight() >= minimumThreshold;
        } else {
            visible = false;
        }

        return visible;
    }
}

/*
 * Measures and queries RecyclerView children along a main axis, the orientation, and a cross or
 * "other" axis, capping child sizes by a fixed maxWidth and maxHeight instead of the parent size.
 * The factories build it around an androidx helper for the same layout manager and orientation.
 * Positional queries such as decorated start, end, total space and offsets are forwarded to that
 * helper. Measure specs, child measurement, padding and decoration sizes are computed here by
 * swapping width and height according to the orientation.
 */
package com.amazon.firecard.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps {@link androidx.recyclerview.widget.OrientationHelper}, bounding child measurements by a
 * max width and max height.
 */
public class OrientationHelper {
    /**
     * Scratch rect shared by both resolve methods for decoration insets. Each call overwrites it,
     * so its contents are only meaningful within one call.
     */
    private final Rect tmpDecorInsets = new Rect();

    private final androidx.recyclerview.widget.OrientationHelper base;
    private final RecyclerView.LayoutManager layoutManager;
    /**
     * Fixed at construction to HORIZONTAL or VERTICAL; every width/height swap below branches on
     * it.
     */
    private final int orientation;

    private final int maxWidth;
    /**
     * Bounds applied to measure specs and child budgets in place of the layout manager's own size.
     */
    private final int maxHeight;

    /**
     * {@link androidx.recyclerview.widget.OrientationHelper#HORIZONTAL}
     */
    public static final int HORIZONTAL = androidx.recyclerview.widget.OrientationHelper.HORIZONTAL;

    /**
     * {@link androidx.recyclerview.widget.OrientationHelper#VERTICAL}
     */
    public static final int VERTICAL = androidx.recyclerview.widget.OrientationHelper.VERTICAL;

    /**
     * Just overrides in the width/height matters since there is no point in measuring over bounds.
     *
     * @param base The base orientation helper.
     * @param layoutManager The relevant layout manager.
     * @param orientation The orientation allowed.
     * @param maxWidth The max width allowed.
     * @param maxHeight The max height allowed.
     * @throws IllegalArgumentException if orientation is not one of {@link #HORIZONTAL} or {@link #VERTICAL}
     */
    private OrientationHelper(androidx.recyclerview.widget.OrientationHelper base, RecyclerView.LayoutManager layoutManager,
                              int orientation, int maxWidth, int maxHeight) {

        // Any other value is rejected, so every later branch can treat anything that is not
        // HORIZONTAL as VERTICAL.
        if (orientation != VERTICAL && orientation != HORIZONTAL) {
            throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }

        this.base = base;
        this.layoutManager = layoutManager;
        this.orientation = orientation;

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager, int maxWidth, int maxHeight) {
        return createOrientationHelper(layoutManager, HORIZONTAL, maxWidth, maxHeight);
    }

    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager, int maxWidth, int maxHeight) {
        return createOrientationHelper(layoutManager, VERTICAL, maxWidth, maxHeight);
    }

    /**
     * Creates an OrientationHelper for the provided LayoutManager.
     *
     * @param layoutManager The LayoutManager to attach to.
     * @param orientation The desired orientation (VERTICAL or HORIZONTAL)
     * @param maxWidth The max width allowed.
     * @param maxHeight The max height allowed.
     * @return A new OrientationHelper
     */
    public static OrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutManager,
                                                     int orientation, int maxWidth, int maxHeight) {

        // The androidx helper is created for the same layout manager and orientation, so the
        // forwarded queries and the local computations use the same main axis.
        return new OrientationHelper(androidx.recyclerview.widget.OrientationHelper.createOrientationHelper(layoutManager, orientation),
                layoutManager, orientation, maxWidth, maxHeight);
    }

    /**
     * Returns a spec for the main axis only: the width spec capped by maxWidth when horizontal,
     * the height spec capped by maxHeight when vertical.
     */
    public int getMeasureSpec(int width, int height) {
        if (orientation == HORIZONTAL) {
            // for horizontal, width is ours
            return resolveMeasureSpec(width, this.maxWidth);
        } else {
            // its vertical, height is ours
            return resolveMeasureSpec(height, this.maxHeight);
        }
    }

    /**
     * Returns the cross-axis counterpart of getMeasureSpec, capped by the other bound.
     */
    public int getMeasureSpecInOther(int width, int height) {
        if (orientation == HORIZONTAL) {
            // for horizontal, height is the other ones
            return resolveMeasureSpec(height, this.maxHeight);
        } else {
            // its vertical, width is the other one
            return resolveMeasureSpec(width, this.maxWidth);
        }
    }

    /**
     * EXACTLY passes through unchanged, AT_MOST is tightened to the smaller of pref and the given
     * size, and UNSPECIFIED becomes AT_MOST pref. Example with pref 500: AT_MOST 800 gives AT_MOST
     * 500, AT_MOST 300 stays AT_MOST 300, UNSPECIFIED gives AT_MOST 500, and EXACTLY 800 stays
     * EXACTLY 800.
     */
    private static int resolveMeasureSpec(int measureSpec, int pref) {
        int resolved;

        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            resolved = measureSpec;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            resolved = View.MeasureSpec.makeMeasureSpec(Math.min(pref, size), View.MeasureSpec.AT_MOST);
        } else {
            resolved = View.MeasureSpec.makeMeasureSpec(pref, View.MeasureSpec.AT_MOST);
        }

        return resolved;
    }

    /**
     * Callers pass the main-axis size first and the cross-axis size second. For VERTICAL the two
     * are swapped so the layout manager still receives width then height. Example: vertical with
     * (600, 300) sets width 300 and height 600.
     */
    public void setMeasuredDimension(int width, int height) {
        if (orientation == HORIZONTAL) {
            layoutManager.setMeasuredDimension(width, height);
        } else {
            layoutManager.setMeasuredDimension(height, width);
        }
    }

    /**
     * The two sizes are space already used. They are subtracted from maxWidth or maxHeight when
     * the child's params do not fix a size. Horizontal sends otherSize to the width budget and
     * mySize to the height budget; vertical does the reverse.
     */
    public void measureChild(View child, int otherSize, int mySize) {
        int widthSpec;
        int heightSpec;
        if (orientation == HORIZONTAL) {
            widthSpec = resolveWidthMeasureSpec(child, otherSize);
            heightSpec = resolveHeightMeasureSpec(child, mySize);
        } else {
            widthSpec = resolveWidthMeasureSpec(child, mySize);
            heightSpec = resolveHeightMeasureSpec(child, otherSize);
        }

        child.measure(widthSpec, heightSpec);
    }

    private int resolveWidthMeasureSpec(View child, int otherSize) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        int childWidthSpec;

        // A non-negative width is a fixed pixel size and is used EXACTLY. MATCH_PARENT and
        // WRAP_CONTENT are negative and fall through to the capped budget. The cast requires the
        // child to carry RecyclerView.LayoutParams.
        if (((RecyclerView.LayoutParams)lp).width >= 0) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    ((RecyclerView.LayoutParams)lp).width,
                    View.MeasureSpec.EXACTLY
            );
        } else {
            final Rect decorInsets = tmpDecorInsets;
            // Fills the scratch rect with this child's item decoration insets so they can be taken
            // off the budget.
            layoutManager.calculateItemDecorationsForChild(child, decorInsets);

            int availableWidth = maxWidth;
            availableWidth -= otherSize + ((RecyclerView.LayoutParams)lp).leftMargin + ((RecyclerView.LayoutParams)lp).rightMargin;
            // Example: maxWidth 1000, used space 100, margins 10 and 10, and insets 5 and 5 give
            // AT_MOST 870.
            availableWidth -= decorInsets.left + decorInsets.right;
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    availableWidth,
                    View.MeasureSpec.AT_MOST
            );
        }

        return childWidthSpec;
    }

    private int resolveHeightMeasureSpec(View child, int otherSize) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        int childHeightSpec;

        // Same rules as the width spec, applied to height with maxHeight and the top and bottom
        // margins and insets.
        if (((RecyclerView.LayoutParams)lp).height >= 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    ((RecyclerView.LayoutParams)lp).height,
                    View.MeasureSpec.EXACTLY
            );
        } else {
            final Rect decorInsets = tmpDecorInsets;
            layoutManager.calculateItemDecorationsForChild(child, decorInsets);

            int availableHeight = maxHeight;
            availableHeight -= otherSize + ((RecyclerView.LayoutParams)lp).topMargin + ((RecyclerView.LayoutParams)lp).bottomMargin;
            availableHeight -= decorInsets.top + decorInsets.bottom;
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    availableHeight,
                    View.MeasureSpec.AT_MOST
            );
        }

        return childHeightSpec;
    }

    /**
     * Cross-axis space inside the layout manager's padding, taken from its current size rather
     * than from maxWidth or maxHeight.
     */
    public int getTotalSpaceInOther() {
        if(orientation == HORIZONTAL) {
            return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
        } else {
            return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
        }
    }

    /**
     * Measured size along the main axis without decorations or margins; getDecoratedMeasurement,
     * which includes them, comes from the androidx helper.
     */
    public int getMeasurement(View view) {
        if(orientation == HORIZONTAL) {
            return view.getMeasuredWidth();
        } else {
            return view.getMeasuredHeight();
        }
    }

    public int getMeasurementInOther(View view) {
        if (orientation == HORIZONTAL) {
            return view.getMeasuredHeight();
        } else {
            return view.getMeasuredWidth();
        }
    }

    /**
     * The methods from here to offsetChild forward to the androidx helper. That helper records the
     * total space in onLayoutComplete, and getTotalSpaceChange reports the difference from that
     * record.
     */
    public void onLayoutComplete() {
        base.onLayoutComplete();
    }

    public int getTotalSpaceChange() {
        return base.getTotalSpaceChange();
    }

    public int getDecoratedStart(View view) {
        return base.getDecoratedStart(view);
    }

    public int getDecoratedEnd(View view) {
        return base.getDecoratedEnd(view);
    }

    public int getDecoratedMeasurement(View view) {
        return base.getDecoratedMeasurement(view);
    }

    public int getDecoratedMeasurementInOther(View view) {
        return base.getDecoratedMeasurementInOther(view);
    }

    public int getStartAfterPadding() {
        return base.getStartAfterPadding();
    }

    public int getEndAfterPadding() {
        return base.getEndAfterPadding();
    }

    public int getEnd() {
        return base.getEnd();
    }

    public void offsetChildren(int amount) {
        base.offsetChildren(amount);
    }

    public int getTotalSpace() {
        return base.getTotalSpace();
    }

    public void offsetChild(View view, int offset) {
        base.offsetChild(view, offset);
    }

    /**
     * Computed from the layout manager directly: left padding when horizontal, top padding when
     * vertical. getEndPadding comes from the androidx helper instead.
     */
    public int getStartPadding() {
        if (orientation == HORIZONTAL) {
            return layoutManager.getPaddingLeft();
        } else {
            return layoutManager.getPaddingTop();
        }
    }

    /**
     * Cross-axis start padding: top when horizontal, left when vertical.
     */
    public int getStartPaddingInOther() {
        if (orientation == HORIZONTAL) {
            return layoutManager.getPaddingTop();
        } else {
            return layoutManager.getPaddingLeft();
        }
    }

    public int getEndPadding() {
        return base.getEndPadding();
    }

    /**
     * Cross-axis end padding: bottom when horizontal, right when vertical.
     */
    public int getEndPaddingInOther() {
        if (orientation == HORIZONTAL) {
            return layoutManager.getPaddingBottom();
        } else {
            return layoutManager.getPaddingRight();
        }
    }

    /**
     * Sums the decorations on both sides of the main axis; for example, left 4 and right 6 give 10
     * when horizontal.
     */
    public int getDecorationSize(View view) {
        if (orientation == HORIZONTAL) {
            return layoutManager.getLeftDecorationWidth(view) + layoutManager.getRightDecorationWidth(view);
        } else {
            return layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
        }
    }

    /**
     * Same sum taken on the cross axis.
     */
    public int getDecorationSizeInOther(View view) {
        if (orientation == HORIZONTAL) {
            return layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
        } else {
            return layoutManager.getLeftDecorationWidth(view) + layoutManager.getRightDecorationWidth(view);
        }
    }
}

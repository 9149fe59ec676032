/*
 * Turns drag positions into delayed push or merge actions on the view under the pointer.
 * onDragOver asks the delegate for the target and its allowed moves only when the pointer leaves
 * the cached hit rect. findZone then classifies the point, and a Runnable posted on mainView fires
 * onPushItem or onMergeItem after timerDelay unless the zone or target changes first. reset and
 * cancelMerge remove that Runnable and undo an applied merge through onCancelMerge. The delegate
 * is also told once when the pointer first leaves the source boundary.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

import android.graphics.Rect;
import android.view.View;

/**
 * Helper class for dragging an item over a child view, being able to determine if the user wants
 * to push the item at that index down, up, left or right, or if the user wants to merge the item
 * into the child.
 */
class ItemDragHelper {
    public interface Delegate {
        View getViewUnder(int x, int y);

        boolean canMerge(View child);
        boolean canPushLeft(View child);
        boolean canPushRight(View child);
        boolean canPushUp(View child);
        boolean canPushDown(View child);
        void onPushItem(View child);
        void onMergeItem(View child);
        void onCancelMerge(View child);

        void onLeavingPressBoundary();
    }

    /**
     * Width of the band at each side of a target where pushing, rather than merging, is
     * considered.
     */
    private final int borderSize;
    private final long timerDelay;
    private final View mainView;
    private final Delegate delegate;

    private View lastTarget;
    private View lastMerged;
    private final Rect lastBounds = new Rect();
    private int lastZone;
    /**
     * Held by reference once set, so onDrop empties the caller's Rect.
     */
    private Rect sourceViewBoundary = new Rect();

    private boolean canMerge;
    private boolean canPushLeft;
    private boolean canPushRight;
    private boolean canPushUp;
    private boolean canPushDown;

    private boolean doNotifyOnLeave = true;

    public ItemDragHelper(View mainView, Delegate delegate, int borderSize, long timerDelay) {
        this.mainView = mainView;
        this.delegate = delegate;
        this.borderSize = borderSize;
        this.timerDelay = timerDelay;
    }

    /**
     * Event handler for when the drag item is hovering over a view.
     */
    public void onDragOver(int x, int y) {
        if (doNotifyOnLeave && !sourceViewBoundary.contains(x, y)) {
            doNotifyOnLeave = false;
            delegate.onLeavingPressBoundary();
        }

        // An empty rect after reset never contains the point, so the target is looked up again.
        if (!lastBounds.contains(x, y)) {
            reset();

            lastTarget = delegate.getViewUnder(x, y);
            if (lastTarget == null) {
                return;
            }

            canMerge = delegate.canMerge(lastTarget);
            canPushLeft = delegate.canPushLeft(lastTarget);
            canPushRight = delegate.canPushRight(lastTarget);
            canPushUp = delegate.canPushUp(lastTarget);
            canPushDown = delegate.canPushDown(lastTarget);

            // getHitRect is in the target's parent coordinates, so x and y are compared in that
            // space.
            lastTarget.getHitRect(lastBounds);
            lastZone = findZone(x, y);
            // findZone never returns ZONE_NONE, so only ZONE_PUSH_NONE skips the timer.
            if (lastZone != Zone.ZONE_PUSH_NONE) {
                mainView.postDelayed(task, timerDelay);
            }
        } else {
            // Null here after a push has fired within these bounds, so nothing happens until the
            // pointer leaves them.
            if (lastTarget == null) {
                return;
            }

            int newZone = findZone(x, y);
            if (newZone != lastZone) {
                // Drops the pending action and undoes an applied merge, so the new zone waits the
                // full delay.
                cancelMerge();
                lastZone = newZone;
                if (newZone != Zone.ZONE_PUSH_NONE) {
                    mainView.postDelayed(task, timerDelay);
                }
            }
        }
    }

    public void onDrop() {
        // Clearing lastMerged before reset keeps an applied merge instead of cancelling it.
        lastMerged = null;
        reset();
        sourceViewBoundary.setEmpty();
    }

    public void onEnter() {
        lastMerged = null;
        reset();
    }

    public void onLeave() {
        // Unlike onEnter and onDrop, an applied merge is undone.
        reset();
    }

    public void cancelMerge() {
        mainView.removeCallbacks(task);
        if (lastMerged != null) {
            delegate.onCancelMerge(lastMerged);
            lastMerged = null;
        }
        lastZone = Zone.ZONE_MERGE;
    }

    public void setSourceViewBoundary(Rect boundary) {
        sourceViewBoundary = boundary;
        doNotifyOnLeave = true;
    }

    private void reset() {
        mainView.removeCallbacks(task);
        if (lastMerged != null) {
            delegate.onCancelMerge(lastMerged);
            lastMerged = null;
        }
        lastBounds.setEmpty();
        lastTarget = null;
        lastZone = Zone.ZONE_NONE;
    }

    private int findZone(int x, int y) {
        Rect zoneRect = new Rect(lastBounds);
        // Example: bounds 0 to 200 with borderSize 40 leave a merge strip from 40 to 160 over the
        // full height.
        zoneRect.inset(borderSize, 0);

        // Example: with canMerge and only canPushRight, x 20 gives PUSH while x 180, on a half
        // that cannot push, gives MERGE.
        boolean isOutsideXRight = x < lastBounds.centerX() && !canPushRight;
        boolean isOutsideXLeft = x > lastBounds.centerX() && !canPushLeft;

        if (canMerge && (zoneRect.contains(x, y) || isOutsideXLeft || isOutsideXRight)) {
            return Zone.ZONE_MERGE;
        }

        // The left half pushes the target right and the right half pushes it left; vertical pushes
        // are checked only when neither applies.
        if (x < lastBounds.centerX() && canPushRight) {
            return Zone.ZONE_PUSH;
        } else if (x >= lastBounds.centerX() && canPushLeft) {
            return Zone.ZONE_PUSH;
        } else if (y < lastBounds.centerY() && canPushUp) {
            return Zone.ZONE_PUSH;
        } else if (y >= lastBounds.centerY() && canPushDown){
            return Zone.ZONE_PUSH;
        } else {
            return Zone.ZONE_PUSH_NONE;
        }
    }

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (lastZone == Zone.ZONE_PUSH) {
                delegate.onPushItem(lastTarget);
                // A push fires once per entry into the target's bounds.
                lastTarget = null;
            } else if (lastZone == Zone.ZONE_MERGE) {
                // Remembered so a later reset or zone change calls onCancelMerge.
                lastMerged = lastTarget;
                delegate.onMergeItem(lastTarget);
            }
        }
    };

    private static class Zone {
        /**
         * Only reset sets ZONE_NONE; findZone returns one of the other three.
         */
        private static final int ZONE_NONE = 0;
        private static final int ZONE_PUSH = 1;
        private static final int ZONE_MERGE = 2;
        private static final int ZONE_PUSH_NONE = 3;
    }
}

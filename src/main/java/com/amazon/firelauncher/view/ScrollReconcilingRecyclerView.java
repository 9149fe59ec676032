package com.amazon.firelauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

/**
 * A recycler view that has built-in handling for reconciling swipes in the presence of other swipeable UIs.
 * (e.g. horizontal swipes over a carousel embedded in a vertically scrolling recyclerview)
 */
class ScrollReconcilingRecyclerView extends RecyclerView {
    private static final String TAG = FireLog.getTag(ScrollReconcilingRecyclerView.class);

    /**
     * Fixed at construction and never changed. setLayoutManager only checks a LinearLayoutManager
     * against it, and every swipe is classified as along or across it.
     */
    private final int orientation;
    private SlopProfile slopProfile;
    private GestureTracker gestureTracker;

    public static final int ORIENTATION_HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = LinearLayoutManager.VERTICAL;

    public ScrollReconcilingRecyclerView(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
    }

    public ScrollReconcilingRecyclerView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        this.orientation = orientation;
    }

    public ScrollReconcilingRecyclerView(Context context, AttributeSet attrs, int defStyle, int orientation) {
        super(context, attrs, defStyle);
        this.orientation = orientation;
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layoutManager) {
        // Only a LinearLayoutManager is checked. Other layout managers, and null, are passed on
        // unchecked.
        if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() != orientation) {
                RuntimeUtils.warnOrDie(TAG, "Setting a layout manager with the wrong orientation");
            }
        }
        super.setLayoutManager(layoutManager);
    }

    /* Below, we try to reconcile swipes between this recyclerview, scrollable descendants and its parent. There are three possibilities.
     * 1) The swipe goes along this.orientation.
     * --> Keep the parent from intercepting it and intercept it here.
     * 2) The swipe goes across this.orientation.
     * --> Stop intercepting so that the scrollable descendant under the touch handles it.
     * 3) No swipe detected yet. Let RecyclerView handle it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch(e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Dropping both ends reconciliation for the gesture. Later events up to the next
                // down go straight to RecyclerView.
                slopProfile = null;
                gestureTracker = null;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Create slop profile of this MotionEvent, looking for a descendant that scrolls in the counter orientation.
                // This disambiguates diagonal swipes over such a descendant.
                slopProfile = SlopProfile.create(e, this,
                        orientation == ORIENTATION_VERTICAL ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL);
                gestureTracker = new GestureTracker(getContext(), e);
                break;
            }
        }

        // Determine what we intend to do with event e.
        if (slopProfile != null && gestureTracker != null) {
            boolean interceptScroll = false;
            // The tracker stops taking events after its first scroll. Every later event in the
            // gesture therefore gets the same decision from the same dx and dy.
            gestureTracker.addMotionEvent(e);
            if (gestureTracker.scrollDetected()) {
                // Use slop to determine orientation.
                int mOrientation = slopProfile.determineOrientation(gestureTracker.getScrollX(), gestureTracker.getScrollY());
                // If scroll orientation is not the same as recycler orientation, leave the scroll to the child views.
                if (mOrientation != orientation) {
                    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                        FireLog.v(TAG, "Swipe detected and dispatched to child");
                    }
                    // On a ViewGroup this sets the flag on this view and passes it up to the
                    // ancestors. Neither this view nor its parents intercept the rest of the
                    // gesture, so the descendant keeps it. ViewGroup clears the flag on the next
                    // down.
                    requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                // Otherwise, keep the parent from intercepting the scroll and intercept it here.
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Swipe detected and dispatched to parent");
                }
                // Only the ancestors are blocked. This view must still be free to intercept,
                // because it takes the swipe itself.
                getParent().requestDisallowInterceptTouchEvent(true);
                interceptScroll = true;
            }
            // super runs even when interceptScroll is already true, so RecyclerView still sees
            // each event and keeps its own drag state current.
            return super.onInterceptTouchEvent(e) || interceptScroll;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // Assert that we are not reducing the slop from its default value. This would break the carousel slop.
        if (slopConstant == TOUCH_SLOP_PAGING) {
            int defaultSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            int pagingTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
            if (pagingTouchSlop < defaultSlop) {
                RuntimeUtils.warnOrDie(TAG, "Reducing the slop from default is not supported");
            }
        }
        super.setScrollingTouchSlop(slopConstant);
    }

    /** Detects the first scroll of a gesture and records its distance from the down event. */
    private static class GestureTracker {
        private boolean scrolled = false;
        private float dx;
        private float dy;
        private final GestureDetector gestureDetector;

        public GestureTracker(@NonNull Context context, @NonNull MotionEvent e) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    onScrollDetected(e1, e2);
                    // The return value only affects what the detector returns, and that result is
                    // ignored here.
                    return false;
                }
            });
            // Without this, a finger held still until long press would stop the detector from
            // reporting the later drag as a scroll.
            gestureDetector.setIsLongpressEnabled(false);
            gestureDetector.onTouchEvent(e);
        }

        public void addMotionEvent(@NonNull MotionEvent e) {
            if (scrolled) return;
            gestureDetector.onTouchEvent(e);
        }

        void onScrollDetected(MotionEvent e1, MotionEvent e2) {
            if (scrolled) return;
            scrolled = true;
            // e1 is the down event, so these are the distances from the down point to the first
            // move past the touch slop. Example: down at (100, 200), first scroll at (130, 210)
            // gives dx = 30, dy = 10.
            dx = e2.getX() - e1.getX();
            dy = e2.getY() - e1.getY();
        }

        public boolean scrollDetected() {
            return scrolled;
        }

        public float getScrollX() {
            return dx;
        }

        public float getScrollY() {
            return dy;
        }
    }

    /** Per-gesture slop adjustments, based on where the touch lands inside the scrollable descendant under it. */
    static class SlopProfile {
        /**
         * The adjustment zones are the fractions of the descendant's width or height, next to each edge,
         * in which the slop is adjusted. Inward adjustments apply to swipes away from the nearest edge,
         * outward adjustments to swipes towards it.
         * The baseAngle is the default angle from the vertical axis, in degrees, beyond which a swipe counts as horizontal.
         */
        public interface Config {
            float horizontalAdjustmentZone();
            float verticalAdjustmentZone();
            float maxHorizontalInwardAdjustment();
            float maxVerticalInwardAdjustment();
            float maxHorizontalOutwardAdjustment();
            float maxVerticalOutwardAdjustment();
            float baseAngle();
        }

        private int descendantX, descendantY;
        private View scrollableDescendant;
        // Four adjustments, indexed by swipe direction: bit 0 is set for leftward swipes, bit 1 for downward swipes.
        private final float[] slopAdjustments = new float[4];
        private Config config;

        /**
         * Rightward and upward are 0, so an index is just the OR of the set bits. Example: a swipe
         * left and down uses index 1 | 2 = 3; right and up uses 0.
         */
        private static final int MOVING_RIGHT = 0;
        private static final int MOVING_LEFT = 1;
        private static final int MOVING_UP = 0;
        private static final int MOVING_DOWN = 2;
        private static final int HORIZONTAL_BIT = 1;
        private static final int VERTICAL_BIT = 2;

        /**
         * The Config reads the debug settings on every call. Zone and adjustment values are taken
         * once when the profile is built, but baseAngle is read again on each
         * determineOrientation.
         */
        public static SlopProfile create(MotionEvent e, View parent, int orientationOfDescendantToDispatchTo) {
            SlopProfile profile = new SlopProfile(e, parent, orientationOfDescendantToDispatchTo, new Config() {
                @Override
                public float horizontalAdjustmentZone() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopHorizontalAdjustmentZone();
                }

                @Override
                public float verticalAdjustmentZone() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopVerticalAdjustmentZone();
                }

                @Override
                public float maxHorizontalInwardAdjustment() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopMaxHorizontalInwardAdjustment();
                }

                @Override
                public float maxVerticalInwardAdjustment() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopMaxVerticalInwardAdjustment();
                }

                @Override
                public float maxHorizontalOutwardAdjustment() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopMaxHorizontalOutwardAdjustment();
                }

                @Override
                public float maxVerticalOutwardAdjustment() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopMaxVerticalOutwardAdjustment();
                }

                @Override
                public float baseAngle() {
                    return BuildTypeBasedDebugSettings.getInstance().getCarouselSlopBaseAngle();
                }
            });
            // If we found no scrollable descendant, discard the profile.
            return profile.scrollableDescendant == null ? null : profile;
        }

        SlopProfile(@NonNull MotionEvent e, @NonNull View parent, int orientationOfDescendantToDispatchTo, Config config) {
            this.config = config;
            // Tries to find a most specific scrollable descendant to receive the scroll.
            if(initDescendantState(parent, (int) e.getX(), (int) e.getY(), orientationOfDescendantToDispatchTo)) {
                // Normalize descendant coordinates for increased ease of manipulation.
                float newXInUpperLeft = (float) descendantX / scrollableDescendant.getWidth();
                // The hit test keeps left <= x < right and top <= y < bottom, so width and height
                // are at least 1. Both values fall in [0, 1).
                float newYInUpperLeft = (float) descendantY / scrollableDescendant.getHeight();

                // Fill in slop adjustments for both orientations.
                // Adjust for a touch near the left or right edge of the descendant.
                adjustSlops(newXInUpperLeft, config.horizontalAdjustmentZone(), config.maxHorizontalInwardAdjustment(), config.maxHorizontalOutwardAdjustment(), MOVING_RIGHT, HORIZONTAL_BIT);
                // Adjust for a touch near the top or bottom edge of the descendant.
                adjustSlops(newYInUpperLeft, config.verticalAdjustmentZone(), config.maxVerticalInwardAdjustment(), config.maxVerticalOutwardAdjustment(), MOVING_DOWN, VERTICAL_BIT);
            }
        }

        /**
         * inPositive holds the direction bit, within mask, that counts as inward near the low
         * edge: rightward for x, downward for y. Both axes add into the same four entries.
         * Example: zone 0.2 and x = 0.05 give scalar 0.75. Rightward entries get 0.75 * maxInward;
         * leftward entries get 0.75 * maxOutward.
         */
        private void adjustSlops(float newAlongAxis, float adjustmentZone, float maxInwardAdjustment, float maxOutwardAdjustment, int inPositive, int mask) {
            // No adjustment for events between the outer adjustment zones.
            if (adjustmentZone <= newAlongAxis && newAlongAxis <= 1.0f - adjustmentZone)
                return;

            // Mirror our touch event about the axis (x or y) if in the far adjustment zone.
            if (newAlongAxis > 1.0f - adjustmentZone) {
                // Example: zone 0.2 and x = 0.9 mirror to 0.1, giving scalar 0.5, with leftward
                // now counted as inward.
                newAlongAxis = 1.0f - newAlongAxis;
                // Mirroring about the axis means the inward direction flips.
                inPositive = (~inPositive) & mask;
            }

            // We grow our adjustment as we get to the very ends of our screen in the zone. Depends on how far into the zone we are.
            float scalar = (adjustmentZone - newAlongAxis) / adjustmentZone;
            // Every entry is adjusted. Its bit under mask decides whether the inward or the
            // outward maximum applies.
            for (int direction = 0; direction < slopAdjustments.length; direction++) {
                float maxAdjustment = (direction & mask) == inPositive ? maxInwardAdjustment : maxOutwardAdjustment;
                slopAdjustments[direction] += scalar * maxAdjustment;
            }
        }

        // Returns the orientation of a swipe with the given distances, using the slop adjustment for the swipe's direction.
        public int determineOrientation(float horizontalDiff, float verticalDiff) {
            // Angle of the swipe from the vertical axis, in the range [0, pi/2].
            double center = verticalDiff == 0.0f ? Math.PI / 2 : Math.atan(Math.abs(horizontalDiff / verticalDiff));
            // A zero distance counts as rightward or downward.
            int xSlopAdjustIndex = horizontalDiff >= 0f ? MOVING_RIGHT : MOVING_LEFT;
            int ySlopAdjustIndex = verticalDiff >= 0f ? MOVING_DOWN : MOVING_UP;
            int slopAdjustIndex = xSlopAdjustIndex | ySlopAdjustIndex;
            // Get the boundary at which we discern horizontal from vertical movement.
            double theta1 = Math.toRadians(slopAdjustments[slopAdjustIndex] + config.baseAngle());
            // Beyond the boundary the swipe is horizontal, otherwise vertical.
            return center > theta1 ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL;
        }

        private boolean initDescendantState(@NonNull View newParent, @Px @IntRange(from = 0) int newX, @Px @IntRange(from = 0) int newY,
                                            int orientationOfDescendantToDispatchTo) {
            return initDescendantState(newParent, false, newX, newY, orientationOfDescendantToDispatchTo);
        }

        // Recursively finds the deepest view under newX, newY that can scroll in the requested orientation.
        private boolean initDescendantState(@NonNull View newParent, boolean newParentIsValidTarget, @Px @IntRange(from = 0) int newX,
                                            @Px @IntRange(from = 0) int newY, int orientationOfDescendantToDispatchTo) {
            // Check all children to see if they overlap current coordinates.
            if (newParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) newParent;
                // Only translate by the scroll when selecting between children (in the children's frames). Do not include the scroll in our coordinates.
                int xTranslation = newParent.getScrollX();
                int yTranslation = newParent.getScrollY();
                // Children are tried last to first, so among overlapping children the one drawn on
                // top is picked. Because children are tried before their parent, the deepest match
                // wins.
                for(int childIndex = parent.getChildCount() - 1; childIndex >= 0; childIndex--) {
                    View child = parent.getChildAt(childIndex);
                    // Adding the parent's scroll maps the point into the content frame in which
                    // child bounds are given. Right and bottom edges are exclusive.
                    boolean inHorizontalChildFrame = newX + xTranslation >= child.getLeft() && newX + xTranslation < child.getRight();
                    boolean inVerticalChildFrame = newY + yTranslation >= child.getTop() && newY + yTranslation < child.getBottom();
                    if (inHorizontalChildFrame && inVerticalChildFrame && initDescendantState(child, true, newX + xTranslation - child.getLeft(),
                            newY + yTranslation - child.getTop(), orientationOfDescendantToDispatchTo))
                        return true;
                }
            }

            // If no applicable frames among children are scrollable, try the newParent itself.
            if (!newParentIsValidTarget)
                return false;

            // Is the recipient of this scroll able to receive a scroll horizontally?
            if (orientationOfDescendantToDispatchTo == ORIENTATION_HORIZONTAL &&
                    !newParent.canScrollHorizontally(-1) && !newParent.canScrollHorizontally(1))
                return false;

            // is the recipient of this scroll able to receive a scroll vertically?
            if (orientationOfDescendantToDispatchTo == ORIENTATION_VERTICAL &&
                    !newParent.canScrollVertically(-1) && !newParent.canScrollVertically(1))
                return false;

            // If we have gotten past all checks, newParent is the new most-specific scrollable descendant.
            descendantX = newX;
            descendantY = newY;
            scrollableDescendant = newParent;
            return true;
        }
    }
}

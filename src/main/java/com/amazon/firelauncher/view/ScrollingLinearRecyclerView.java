package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;
import com.amazon.firelauncher.utils.RecyclerViewUtils;

/**
 * As the name implies, this is a RecyclerView for LinearLayout (either vertical or horizontal).
 * It provides several enhancements on top of {@link ScrollReconcilingRecyclerView}:
 * <p>
 * * Only accepts a {@link LinearLayoutManager} or a {@link StaggeredGridLayoutManager}, and sets its orientation
 * * Has a easy way to specify the orientation (either in the layout XML, or by using the appropriate constructor)
 * * Provides an API to scroll to a specific offset and listen to scroll events using the {@link ScrollObservable} interface
 */
public class ScrollingLinearRecyclerView extends ScrollReconcilingRecyclerView implements ScrollObservable {

    private static final String TAG = FireLog.getTag(ScrollingLinearRecyclerView.class);

    /**
     * Shared by every instance. Posted work always runs on the main thread.
     */
    final private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    protected static final int DEFAULT_ORIENTATION = LinearLayoutManager.VERTICAL;

    /**
     * Separate from the superclass field. It is set in init, and every layout manager is forced to
     * it.
     */
    private int orientation;
    private SimpleScrollObservable scrollNotifier;

    public ScrollingLinearRecyclerView(Context context) {
        super(context, DEFAULT_ORIENTATION);
        init(context, null, DEFAULT_ORIENTATION);
    }

    public ScrollingLinearRecyclerView(Context context, int orientation) {
        super(context, orientation);
        init(context, null, orientation);
    }

    public ScrollingLinearRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_ORIENTATION);
        init(context, attrs, DEFAULT_ORIENTATION);
    }

    public ScrollingLinearRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, DEFAULT_ORIENTATION);
        init(context, attrs, DEFAULT_ORIENTATION);
    }

    protected void init(Context context, AttributeSet attrs, int defOrientation) {
        if (attrs == null) {
            this.orientation = defOrientation;
        } else {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollingLinearRecyclerView);
            int orientation = array.getInt(R.styleable.ScrollingLinearRecyclerView_android_orientation, defOrientation);
            array.recycle();
            // Any value other than HORIZONTAL becomes VERTICAL.
            this.orientation = orientation == LinearLayoutManager.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
        }
        // orientation must be set first because the default layout manager reads it. This runs
        // during construction, so an override of createDefaultLayoutManager runs before subclass
        // field initializers.
        setLayoutManagerInternal(createDefaultLayoutManager(context));
        scrollNotifier = new SimpleScrollObservable();

        // Forward RecyclerView scroll events to the ScrollObservable listeners.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any non-idle state is reported as state 2.
                int lightningState = newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 2;
                scrollNotifier.notifyOnScrollStateChanged(lightningState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Listeners get the absolute offset along the orientation, not dx or dy.
                scrollNotifier.notifyOnScrolled(getScroll());
            }
        });
    }

    /**
     * Override this method to configure the default layout manager. By default, it will just
     * use a {@link DiagnosticLayoutManager}
     * @param context An Android context
     * @return A default layout manager
     */
    protected LayoutManager createDefaultLayoutManager(Context context) {
        return new DiagnosticLayoutManager(context, orientation, false);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any layout manager, including a non-default one, has its orientation forced rather than
        // just checked. Null, or a type without orientation, throws.
        setLayoutManagerInternal(layout);
    }

    private void setLayoutManagerInternal(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)layout;
            layoutManager.setOrientation(orientation);
            super.setLayoutManager(layoutManager);
        } else if (layout instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager)layout;
            staggeredLayoutManager.setOrientation(orientation);
            super.setLayoutManager(staggeredLayoutManager);
        } else {
            throw new IllegalArgumentException(String.format(
                    "ScrollingLinearRecyclerView only supports LayoutManagers that support orientation (%s passed).",
                    layout == null ? "null" : layout.getClass().getSimpleName()));
        }
    }

    @Override
    public int getScroll() {
        return orientation == VERTICAL ? computeVerticalScrollOffset() :
                computeHorizontalScrollOffset();
    }

    @Override
    public void registerOnScrollListener(ScrollObservable.OnScrollListener listener) {
        scrollNotifier.registerOnScrollListener(listener);
    }

    @Override
    public void unregisterOnScrollListener(ScrollObservable.OnScrollListener listener) {
        scrollNotifier.unregisterOnScrollListener(listener);
    }

    @Override
    public void scrollTo(int x, int y) {
        // x and y are absolute offsets, turned into deltas for scrollBy. RecyclerView ignores the
        // delta on an axis the layout manager cannot scroll.
        int dx = x - computeHorizontalScrollOffset();
        if (y == 0 && (orientation == VERTICAL || x == 0)) {
            // If the position is 0, we want to scroll to that position with an offset 0, which
            // ensures that the view top is aligned with the RecyclerView top.
            RecyclerViewUtils.scrollToPositionWithOffset(this, 0, 0);
            // dx was computed before the jump to position 0.
            scrollBy(dx, 0);
            // Listeners get 0 directly instead of a computed offset.
            scrollNotifier.notifyOnScrolled(0);
        } else {
            int dy = y - computeVerticalScrollOffset();
            scrollBy(dx, dy);
        }
    }

    /**
     * Monitors the layout calls. When {@link LinearLayoutManager#onLayoutChildren(Recycler, State)} throws an
     * {@link IndexOutOfBoundsException}, the inconsistency is reported and the adapter is reset.
     * <p>
     * It also saves the first visible position and its offset on one layout pass and restores them on the next.
     */
    private class DiagnosticLayoutManager extends ScrollingLinearLayoutManager {
        /**
         * NO_POSITION means nothing is saved. Because a successful layout clears the saved
         * position, it only survives to the next pass when a layout threw.
         */
        private int positionToRestore = NO_POSITION;
        private int positionOffset = 0;

        public DiagnosticLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(final Recycler recycler, final State state) {
            final RecyclerView.Adapter adapter = ScrollingLinearRecyclerView.this.getAdapter();
            InconsistencyDiagnostics.log(this, adapter, "Layout start");

            try {
                // This runs before the layout so a pending scrollToPositionWithOffset is applied
                // by this same pass.
                saveOrRestorePosition(adapter);
            } catch (Exception e) {
                RuntimeUtils.wtfOrDie("F_C.L28849", "Couldn't save or restore position", e);
                if (FireLog.isLoggable("F_C.L28849", Log.INFO)) {
                    FireLog.i("F_C.L28849", " - Adapter: " + InconsistencyDiagnostics.identity(adapter));
                }
                // After a failure the next pass saves afresh instead of retrying a bad restore.
                positionToRestore = NO_POSITION;
            }

            try {
                super.onLayoutChildren(recycler, state);
                // Layout succeeded, so there is nothing left to restore.
                positionToRestore = NO_POSITION;
            } catch (IndexOutOfBoundsException e) {
                RuntimeUtils.wtfOrDie("F_C.L28849", "Inconsistency detected", e);
                if (FireLog.isLoggable("F_C.L28849", Log.INFO)) {
                    FireLog.i("F_C.L28849", " - Adapter: " + InconsistencyDiagnostics.identity(adapter));
                }
                // The adapter cannot be swapped during layout, so the swap is deferred and placed
                // ahead of other queued messages. Setting null and then the same adapter forces a
                // full rebind.
                MAIN_HANDLER.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView carousel = ScrollingLinearRecyclerView.this;
                        carousel.setAdapter(null);
                        carousel.setAdapter(adapter);
                    }
                });
            }
        }

        private void saveOrRestorePosition(RecyclerView.Adapter adapter) {
            // Restore the saved position and offset if there is one, otherwise save the first visible one.
            final int numItems = adapter.getItemCount();
            // This clamps after the item count shrank, dropping the offset. With no items the
            // result is NO_POSITION, so the pass saves instead of restoring.
            if (positionToRestore >= numItems) {
                positionToRestore = numItems - 1;
                positionOffset = 0;
            }
            if (positionToRestore >= 0) {
                scrollToPositionWithOffset(positionToRestore, positionOffset);
                positionToRestore = NO_POSITION;
            } else {
                positionToRestore = findFirstVisibleItemPosition();
                if (positionToRestore >= 0) {
                    final View firstView = findViewByPosition(positionToRestore);
                    // The offset is measured from the padded top (or left when horizontal).
                    // Example: view y 40 with top padding 16 gives 24.
                    positionOffset = firstView == null ? 0 : getOrientation() == VERTICAL
                            ? (int) firstView.getY() - getPaddingTop()
                            : (int) firstView.getX() - getPaddingLeft();
                } else {
                    positionOffset = 0;
                }
            }
        }
    }
}

package com.amazon.firelauncher.metrics;

import android.content.Context;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.engagement.EngagementMetric;

/**
 * This metrics handler listens to the scrolling events of a carousel and reports the furthest scroll depth when backgrounded.
 */
public class CarouselScrollMetricsHandler extends RecyclerView.OnScrollListener implements MagazineController.ForegroundStateChangeListener {

    private static final String TAG = FireLog.getTag(CarouselScrollMetricsHandler.class);

    private final Context context;

    private final MetricReporter minervaMetricReporter;

    private final String sectionName;

    /** Maintain a track of valid state of the current RecyclerView */
    private Boolean isViewValid;

    /** Maintain a track of the furthest scroll offset */
    private int furthestScrollOffset = RecyclerView.NO_POSITION;

    /** Scroll range saved when the furthest scroll offset was recorded */
    private int scrollRange = RecyclerView.NO_POSITION;

    /** Save the furthest scrollExtent since these are saved to calculate visible scroll depth */
    private int scrollExtent = RecyclerView.NO_POSITION;

    public CarouselScrollMetricsHandler(final Context context, final String sectionName) {
        this(context, MetricReporterProvider.getMetricReporter(context), sectionName);
    }

    /** internal constructor for tests */
    @VisibleForTesting
    CarouselScrollMetricsHandler(final Context context, final MetricReporter minervaMetricReporter, final String sectionName) {
        // Keeps the application context rather than the caller's, since the handler lives across
        // foreground sessions.
        this.context = context.getApplicationContext();
        this.minervaMetricReporter = minervaMetricReporter;
        this.sectionName = sectionName;
    }

    /**
     * Records the furthest scroll offset whenever scrolling comes to rest.
     */
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Validation runs once per session: null means not yet checked, and reset() clears it on
        // backgrounding. An invalid view ignores every event until then.
        if (isViewValid == null) {
            // Validate the current view
            isViewValid = validateRecyclerView(recyclerView);
        }

        if (!isViewValid) {
            return;
        }

        // Only resting positions count, so offsets passed mid-fling are not recorded.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recordFurthestScrollOffset(recyclerView);
        }
    }

    /**
     * Resets the internal state of the handler
     */
    private void reset() {
        isViewValid = null;
        furthestScrollOffset = RecyclerView.NO_POSITION;
        scrollRange = RecyclerView.NO_POSITION;
        scrollExtent = RecyclerView.NO_POSITION;
    }

    /**
     * Report the last recorded scroll depth.
     *
     * Steps:
     * 1: if scroll offset is outside of scroll range, the carousel has been altered, so we can't report a meaningful value
     * 2: if it's valid get the scroll Depth
     */
    private void reportLastScrollDepthMetrics() {
        final float scrollDepth = getScrollDepth();
        // If scroll depth is invalid, return
        if (scrollDepth == -1f) {
            return;
        }

        final EngagementMetric metric = new EngagementMetric(context, "Carousel Scroll Depth", sectionName);
        // ItemPosition takes a string
        metric.setItemPosition(String.valueOf(scrollDepth));
        metric.setMetricGroup("Navigation_Pablo");
        try {
            minervaMetricReporter.record(metric);
        } catch (MetricsValidationException e) {
            // If the reporter rejects the metric, warnOrDie handles it, and the caller still
            // resets the state afterwards.
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Save the scroll range and extent if the current scroll offset is greater than the previous furthest scroll offset
     */
    private void recordFurthestScrollOffset(final RecyclerView recyclerView) {
        final int scrollOffset = recyclerView.computeHorizontalScrollOffset();
        // Starts at NO_POSITION (-1), so the first resting offset, even 0, is always recorded.
        if (scrollOffset > furthestScrollOffset) {
            // Range and extent are captured together with the offset, so depth uses the layout as
            // it was at that moment, even if items change later.
            scrollRange = recyclerView.computeHorizontalScrollRange();
            scrollExtent = recyclerView.computeHorizontalScrollExtent();
            furthestScrollOffset = scrollOffset;
        }
    }

    /**
     * Function calculates and returns the furthest scroll depth of the user on this visit to Firelauncher.
     * @return scrollDepth -1f if invalid. 0 - 1 depending on the distance scrolled.
     */
    private float getScrollDepth() {
        // Rejects a carousel that cannot scroll (range not above extent), and offsets outside 0 to
        // range minus extent. This covers never having scrolled (all values -1) and a carousel
        // that shrank.
        if (scrollRange <= scrollExtent
                || furthestScrollOffset < 0 // given offset is assumed to be positive, but can be accidentally negative
                || furthestScrollOffset > scrollRange - scrollExtent) {
            // The view is invalid
            return -1f;
        }

        // Example: range 1000, extent 200 and offset 400 give 400 / 800 = 0.5, and an offset of
        // 800 gives 1.0.
        return furthestScrollOffset / ((float) (scrollRange - scrollExtent));
    }

    /**
     * Validates the RecyclerView to ensure that it is a carousel whose layout manager can scroll in its orientation
     *  @param recyclerView The recyclerView to validate
     *  @return Returns true if the layout manager can scroll in its orientation
     */
    private boolean validateRecyclerView(final RecyclerView recyclerView) {
        // Only CarouselRecyclerView is accepted, because its getLayoutManager returns a
        // LinearLayoutManager, which exposes the orientation.
        if (!(recyclerView instanceof CarouselRecyclerView)) {
            RuntimeUtils.warnOrDie(TAG, "Unrecognized type of RecyclerView: " + recyclerView.getClass().getName());
            return false;
        }

        final LinearLayoutManager layoutManager = ((CarouselRecyclerView) recyclerView).getLayoutManager();

        if (layoutManager == null) {
            RuntimeUtils.warnOrDie(TAG, "Could not get LayoutManager from current RecyclerView: " + recyclerView);
            return false;
        }


        // Accepts only a layout that can scroll along its own orientation.
        if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
            return layoutManager.canScrollHorizontally();
        } else {
            return layoutManager.canScrollVertically();
        }
    }

    @Override
    public void onBackgrounded() {
        // The report must come before reset(), which clears the recorded offset, range and extent.
        reportLastScrollDepthMetrics();
        // resets the state of the handler to avoid issues with the states set
        reset();
    }

    /**
     * Part of the ForegroundStateChangeListener interface, not used; the state is reset when backgrounded.
     * @param pageIndex The index of the page which was most recently in the foreground (that is, the page the user is being returned to).
     */
    @Override
    public void onForegrounded(final int pageIndex) {}
}

package com.amazon.firelauncher.metrics;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;
import com.amazon.firemetrics.engagement.EngagementMetric;

/**
 * This class is responsible for handling metrics for scrolling to the bottom of a list
 *
 * Reports a scroll to bottom event once, and again only after the view has left the bottom
 */
public class ScrollToBottomMetricsHandler extends RecyclerView.OnScrollListener {

    private static final String TAG = FireLog.getTag(ScrollToBottomMetricsHandler.class);

    private final Context context;
    private final MetricReporter minervaMetricReporter;
    private final MetricsConfig page;
    private final MetricsComponent metricsComponent;
    private final LibraryState libraryState;

    /**
     * Has the view scrolled to the bottom
     */
    private boolean hasScrolledToBottom;

    public ScrollToBottomMetricsHandler(final Context context,
            final MetricReporter minervaMetricReporter,
            final MetricsConfig metricsConfig,
            final MetricsComponent metricsComponent, LibraryState libraryState) {
        // The application context keeps this long-lived listener from holding the activity.
        this.context = context.getApplicationContext();
        this.page = metricsConfig;
        this.metricsComponent = metricsComponent;
        this.minervaMetricReporter = minervaMetricReporter;
        this.libraryState = libraryState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // If scrolled to bottom and it's the first time, report the metrics
        if (!hasScrolledToBottom && recyclerView.getLayoutManager() != null && isViewOnBottom(recyclerView)) {
            // The flag latches, so one stay at the bottom reports only once. It resets only when a
            // later scroll leaves the bottom.
            hasScrolledToBottom = true;
            reportBottomMetrics();
        } else if (hasScrolledToBottom && !isViewOnBottom(recyclerView)) {
            // Re-arms reporting for the next arrival at the bottom.
            hasScrolledToBottom = false;
        }
    }

    private void reportBottomMetrics() {
        final String component = metricsComponent.toString();
        final UserActionMetric userActionMetric;
        // The library page adds its content filter to the component
        if ("LIBRARY".equals(page.getTarget())) {
             // The content filter is appended to the component name, so component "X" with filter
             // "Y" becomes "X_Y".
             userActionMetric = new UserActionMetric(
                    String.format("%s_%s", component, libraryState.getContentFilter()),
                    "SCROLL_TO_BOTTOM"
            );
        } else {
            userActionMetric = new UserActionMetric(component, "SCROLL_TO_BOTTOM");
        }
        // Report user event
        try {
            // The two records are independent. If warnOrDie returns, a failure here does not skip
            // the engagement metric.
            minervaMetricReporter.record(userActionMetric);
        } catch (final MetricsValidationException exception) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
        }

        // Report engagement metrics
        final EngagementMetric engagementMetric = new EngagementMetric(
                context, "Page Scroll to Bottom", page.getTarget()
        );
        engagementMetric.setMetricGroup("Navigation");
        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (final MetricsValidationException exception) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
        }
    }

    /**
     * Is the specified view scrolled to the bottom
     * @param recyclerView The view to check against
     * @return True if the scroll current scroll position is the bottom, false otherwise
     */
    private boolean isViewOnBottom(RecyclerView recyclerView) {
        // The first item must not be fully visible, so a list that fits on screen never counts as
        // scrolled to the bottom. Layout managers that are not LinearLayoutManager always give
        // false. With an empty adapter both finds return -1, so the check is true.
        return (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() ==
                recyclerView.getAdapter().getItemCount() - 1;
    }
}

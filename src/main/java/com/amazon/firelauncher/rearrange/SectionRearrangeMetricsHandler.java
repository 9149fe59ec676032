/*
 * Records usage metrics for the library section-rearrange page through a MetricReporter. onEnter
 * records a launch user action and a page-visit engagement metric, then stores the start time.
 * setSaved or setCancelled, if called before reportOnExit, picks which exit action is recorded.
 * reportOnExit then records a duration from that start time and clears it. Every record call
 * catches MetricsValidationException and hands it to RuntimeUtils.warnOrDie rather than letting it
 * reach the caller.
 */
package com.amazon.firelauncher.rearrange;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.consumer.util.TimeProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.metrics.engagement.SectionInfoEngagementMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.List;

public class SectionRearrangeMetricsHandler {
    /**
     * OTHER is the initial value and means neither save nor cancel was signalled, so reportOnExit
     * then records only the duration.
     */
    private enum ExitState {SAVED, CANCELLED, OTHER}

    private static final String TAG = FireLog.getTag(
            SectionRearrangeMetricsHandler.class);
    private final Context context;
    private final MetricReporter minervaMetricReporter;
    /**
     * Zero is the "not set" marker; onEnter sets it, and reportTimeSpentOnPage reads it and puts
     * it back to 0.
     */
    private long startTime = 0;
    /**
     * Nothing in this class resets this after exit, so a state set in one visit is still in place
     * for the next reportOnExit unless a setter changes it.
     */
    private ExitState exitState = ExitState.OTHER;

    public SectionRearrangeMetricsHandler(
            final Context context,
            final MetricReporter minervaMetricReporter) {
        this.context = context;
        this.minervaMetricReporter = minervaMetricReporter;
    }

    /**
     * Set exit state to "saved" so when exit page, we know the state for metrics.
     */
    public void setSaved() {
        this.exitState = ExitState.SAVED;
    }

    /**
     * Set exit state to "cancelled" so when exit page, we know the state for metrics.
     */
    public void setCancelled() {
        this.exitState = ExitState.CANCELLED;
    }

    private void setStartTime() {
        this.startTime = TimeProvider.getCurrentTimeMillis();
    }

    /**
     * Whenever enter rearrange page, set start time in ms (for duration report), log enter, and
     * report engagement metrics.
     */
    public void onEnter() {
        // The start time is taken after the enter metrics are recorded, so the time spent
        // recording them is not counted in the duration.
        reportEnter();
        setStartTime();
    }

    /**
     * Creates, records UserActionMetric and EngagementMetric for section rearrange enter.
     */
    private void reportEnter() {
        final UserActionMetric userActionMetric =
                new UserActionMetric(MetricsComponent.LIBRARY.toString(),
                                     "SECTION_REARRANGE_LAUNCHED");
        // The user action and the engagement metric are in separate try blocks, so a validation
        // failure on the first still lets the second be attempted.
        try {
            minervaMetricReporter.record(userActionMetric);
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }

        EngagementMetric engagementMetric =
                new EngagementMetric(context,
                        "Foreground Entry",
                        MetricsConfig.LIBRARY_REARRANGE.getTarget());
        engagementMetric.setMetricGroup("Page Visit_Pablo");

        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    /**
     * Creates, records UserActionMetric for section rearrange cancel.
     */
    private void reportCancelled() {
        final UserActionMetric userActionMetric =
                new UserActionMetric(MetricsComponent.LIBRARY.toString(),
                                     "SECTION_REARRANGE_CANCELLED");
        try {
            minervaMetricReporter.record(userActionMetric);
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    /**
     * Creates, records UserActionMetric for section rearrange save.
     */
    private void reportSaved() {
        final UserActionMetric userActionMetric =
                new UserActionMetric(MetricsComponent.LIBRARY.toString(),
                                     "SECTION_REARRANGE_SAVED");
        try {
            minervaMetricReporter.record(userActionMetric);
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    /**
     * Report SectionInfoEngagement metrics for hidden sections when exit page.
     *
     * @param hiddenSectionInfos A list of hidden LibraryParentSectionInfo
     */
    public void reportHiddenSections(
            final List<LibraryParentSectionInfo> hiddenSectionInfos) {
        // An empty list records nothing. Each hidden section gets its own metric and its own try
        // block.
        for (final LibraryParentSectionInfo info : hiddenSectionInfos) {
            final SectionInfoEngagementMetric sectionInfoEngagementMetric =
                    new SectionInfoEngagementMetric("Hidden Section",
                             context,
                             ContentChannels.LIBRARY, info);
            try {
                minervaMetricReporter.record(sectionInfoEngagementMetric);
            } catch (MetricsValidationException ex) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
            }
        }
    }

    /**
     * When exit page, report metric with correct exitState (save or cancel), and report time
     * spent on page.
     */
    public void reportOnExit() {
        // exitState is never null here, because it starts as OTHER and both setters assign a
        // constant.
        switch (exitState) {
            case SAVED:
                reportSaved();
                break;
            case CANCELLED:
                reportCancelled();
                break;
            case OTHER:
                // Do nothing
                break;
            // All three constants have cases above, so this branch is taken only if ExitState
            // gains a constant not listed here.
            default:
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("Invalid exitState:  %s!", this.exitState));
                }
                break;
        }
        // The duration is reported whatever the exit state, including OTHER.
        reportTimeSpentOnPage();
    }

    /**
     * On exit page, calculate time spent on page, and report with a UserActionMetric.
     */
    private void reportTimeSpentOnPage() {
        // startTime is 0 if onEnter was never called or if this method already ran since the last
        // onEnter, so the duration is recorded at most once per entry.
        if (startTime != 0) {
            // Example: a start of 10000 and a current time of 12500 give a durationMillis of 2500.
            final long durationMillis = TimeProvider.getCurrentTimeMillis() - startTime;
            // Cleared before recording, so a second call falls into the warning branch even if
            // this record fails.
            startTime = 0;
            final UserActionMetric userActionMetric =
                    new UserActionMetric(MetricsComponent.LIBRARY.toString(),
                                         "SECTION_REARRANGE_DURATION");
            userActionMetric.addDuration(durationMillis);
            try {
                minervaMetricReporter.record(userActionMetric);
            } catch (MetricsValidationException ex) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(
                        TAG,
                        "Try to report time spent but startTime is not set or this function is "
                                + "called twice!");
            }
        }
    }
}

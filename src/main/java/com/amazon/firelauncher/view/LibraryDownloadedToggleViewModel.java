/*
 * Keeps the library's downloaded toggle in step with the library. It copies the toggle's selection
 * into LibraryState's content filter and records a user-action metric for each toggle change. It
 * also shows or hides the "DOWNLOADED_TOGGLE" hideable view depending on whether the library data
 * source has populated section cards. A data source listener is registered in onCreate and removed
 * in tearDown, and between those two calls every data source event re-runs that visibility check.
 * Checks do nothing until setHideableViews supplies the HideableViews, and setHideableViews runs
 * the first check itself.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LibraryDownloadedToggleViewModel extends CachedDownloadedToggleViewModel implements HideableViewModel {

    private static final String TAG = FireLog.getTag(LibraryDownloadedToggleViewModel.class);

    /**
     * Shared library state: it receives the content filter and supplies the data source whose
     * cards decide whether the toggle is visible.
     */
    private final LibraryState libraryState;

    private final MetricReporter minervaMetricReporter;

    private HideableViews hideableViews;

    /**
     * Every kind of data source change gets the same full visibility re-check, whatever the event
     * arguments.
     */
    private final DataSource.DataSourceListener<LauncherCard> listener = new DataSource.DataSourceListener<LauncherCard>() {

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
            evaluateToggleDisplay();
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard added, int index) {
            evaluateToggleDisplay();
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard removed, int index) {
            evaluateToggleDisplay();
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldIndex, int newIndex) {
            evaluateToggleDisplay();
        }
    };

    public LibraryDownloadedToggleViewModel(@Nonnull final Context context,
                                            @Nonnull final LibraryState libraryState,
                                            @Nonnull final NetworkState networkState,
                                            @Nonnull final MetricReporter minervaMetricReporter) {
        super(context, networkState);
        this.libraryState = libraryState;
        this.minervaMetricReporter = minervaMetricReporter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the library content filter from the toggle's current selection before the listener
        // is registered, so the library and the toggle start out agreeing.
        setLibraryStateContentFilter(getSelection());
        libraryState.getDataSource().registerListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks visibility on every resume, in addition to the checks driven by data source
        // events.
        evaluateToggleDisplay();
    }

    @Override
    public void tearDown() {
        // Removed before the parent tears down, so the listener stops calling
        // evaluateToggleDisplay once teardown begins.
        libraryState.getDataSource().unregisterListener(listener);

        super.tearDown();
    }

    @Override
    public void setHideableViews(HideableViews hideableViews) {
        this.hideableViews = hideableViews;
        evaluateToggleDisplay();
    }

    @Override
    protected void onToggleChanged(String selection) {
        super.onToggleChanged(selection);
        // The filter is updated before the metric is recorded, so a failure while recording cannot
        // leave the library filter out of date.
        setLibraryStateContentFilter(selection);

        // Report user action metric
        String clickString = "TOGGLE_" + selection;
        // The action name is "TOGGLE_" plus the selection; for example, selecting "ALL" records
        // "TOGGLE_ALL" under the LIBRARY component.
        UserActionMetric userActionMetric = new UserActionMetric(MetricsComponent.LIBRARY.toString(), clickString);
        try {
            minervaMetricReporter.record(userActionMetric);
        } catch (final MetricsValidationException e) {
            // A validation failure goes to RuntimeUtils.warnOrDie instead of being thrown out of
            // the toggle handler.
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Calls equals on content, so a null selection throws NullPointerException; "ALL" maps to
     * "ALL" and every other value maps to "DOWNLOADED".
     */
    private void setLibraryStateContentFilter(String content) {
        // As the Cached Downloaded Toggle only allows for two options, if it's not showing all, assume it is
        // showing the downloaded content
        libraryState.setContentFilter((content.equals("ALL") ? "ALL" : "DOWNLOADED"));
    }

    private void evaluateToggleDisplay() {
        // Without HideableViews there is nothing to update; the next check runs when
        // setHideableViews is called or another event arrives.
        if (hideableViews == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Hideable view is null. Visibility not updated.");
            }

            return;
        }

        // The toggle is shown exactly when the data source reports populated section cards, and
        // hidden otherwise.
        if (libraryState.getDataSource().hasPopulatedSectionCards()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Library contains populated section cards, showing toggle");
            }
            hideableViews.showView("DOWNLOADED_TOGGLE");
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Library does not contain populated section cards, hiding toggle");
            }
            hideableViews.hideView("DOWNLOADED_TOGGLE");
        }
    }
}

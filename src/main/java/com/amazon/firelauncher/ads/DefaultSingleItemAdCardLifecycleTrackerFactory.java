/*
 * Builds a SingleItemAdCardLifecycleTracker for one item of a data source. It passes through the
 * caller's UI target, data source and item ID, and fills the other dependencies from process-wide
 * providers. The factory holds no state, so each call returns a new tracker.
 */
package com.amazon.firelauncher.ads;

import android.content.Context;

import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.MetricReporterProvider;

/**
 * Default factory for SingleItemAdCardLifecycleTracker.
 */
public class DefaultSingleItemAdCardLifecycleTrackerFactory implements SingleItemAdCardLifecycleTracker.Factory {
    @Override
    public SingleItemAdCardLifecycleTracker createTracker(Context context, String dataSourceUiTarget, DataSource<LauncherCard> dataSource, String itemId) {
        // The context is used only to look up the metric reporter and the non-restorable shared
        // preferences; the executor and impression tracker come from getters that take no context.
        return new SingleItemAdCardLifecycleTracker(
                dataSourceUiTarget,
                dataSource,
                itemId,
                BackgroundExecutor.getInstance(),
                LauncherState.getImpressionTracker(),
                MetricReporterProvider.getMetricReporter(context),
                LauncherPreferenceManager.getNonRestorableSharedPreferences(context));
    }
}

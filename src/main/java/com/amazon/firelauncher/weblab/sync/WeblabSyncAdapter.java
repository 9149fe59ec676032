/*
 * Performs the weblab sync when the sync framework calls onPerformSync. It derives a trigger name
 * from the sync extras, records SYNC_ATTEMPT and calls WeblabController.update. On success it
 * stamps the last weblab sync time that PeriodicSyncPolicy compares against. Failures are split
 * into interrupted, timed out and other, and each is logged with Log.wtf and recorded as
 * SYNC_FAILED with the exception's simple class name as the reason. Trigger names come from the
 * __action extra that WeblabSyncProvider and WeblabSyncUtils.syncNow put in the request.
 */
package com.amazon.firelauncher.weblab.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.concurrent.TimeoutException;

/**
 * A {@link AbstractThreadedSyncAdapter} implementation wrapping a {@link WeblabController}.
 */
final class WeblabSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = FireLog.getTag(WeblabSyncAdapter.class);

    private final WeblabController weblabController;
    private final WeblabSyncAttributes attrs;
    private final MetricReporter minervaMetricReporter;

    WeblabSyncAdapter(final Context context,
                      final WeblabController weblabController,
                      final WeblabSyncAttributes attrs,
                      final MetricReporter minervaMetricReporter) {
        // With autoInitialize true, the base class handles initialization requests by marking the
        // account syncable. With allowParallelSyncs false, this adapter runs one sync at a time.
        super(context, true, false);
        this.weblabController = weblabController;
        this.attrs = attrs;
        this.minervaMetricReporter = minervaMetricReporter;
    }

    @Override
    public void onPerformSync(final Account account,
                              final Bundle extras,
                              final String authority,
                              final ContentProviderClient provider,
                              final SyncResult syncResult) {
        String action = getSyncAction(extras);
        reportSyncAttempt(action);
        try {
            weblabController.update();
            // This line runs only when update returns normally. After a failed sync the old
            // timestamp stays, and the periodic policy's elapsed time keeps growing past its gap.
            attrs.updateLastWeblabSyncTime();
        } catch (final InterruptedException e) {
            reportSyncFailure(action, "interrupted", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for code further up the sync thread.
            Thread.currentThread().interrupt();
        } catch (final TimeoutException e) {
            reportSyncFailure(action, "timed out", e);
            // A timeout is counted as an I/O error of the sync
            syncResult.stats.numIoExceptions += 1;
        } catch (final Exception e) {
            // Any other exception is reported but leaves syncResult untouched, so the framework
            // records no error count for it.
            reportSyncFailure(action, "other", e);
        }
    }

    private void reportSyncAttempt(final String action) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Performing sync because of action : " + action);
        }
        try {
            minervaMetricReporter.record(new EventMetric(MetricsComponent.WEBLABS.toString(), "SYNC_ATTEMPT")
                    .addTrigger(action));
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private void reportSyncFailure(final String action,
                                   final String errorMsg,
                                   final Exception exception) {
        Log.wtf(TAG, "Sync failed: " + errorMsg, exception);
        try {
            minervaMetricReporter.record(new EventMetric(MetricsComponent.WEBLABS.toString(), "SYNC_FAILED")
                    .addTrigger(action)
                    .addReason(exception.getClass().getSimpleName()));
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Extras are resolved in this order: null extras give Unknown, a __reason of 2 gives
     * PeriodicSync before __action is read, and then the __action string is mapped. For example,
     * extras with __action com.amazon.intent.SYNC and no __reason give GlobalSync.
     */
    private String getSyncAction(final Bundle syncExtras) {
        if (syncExtras == null) {
            RuntimeUtils.warnOrDie(TAG, "No sync extras");
            return "Unknown";
        } else if (syncExtras.getInt("__reason", 0) == 2) {
            // reason 2 marks a periodic sync
            return "PeriodicSync";
        }

        String action = syncExtras.getString("__action");
        if (action == null) {
            RuntimeUtils.warnOrDie(TAG, "No sync event action");
            return "Unknown";
        }

        // Map the action to a sync trigger name to report as a metric.
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
                return "BootComplete";
            case "android.net.conn.CONNECTIVITY_CHANGE":
                return "NetworkConnected";
            case "com.amazon.intent.SYNC":
                return "GlobalSync";
            case WeblabSyncUtils.ACTION_FEATURE_CHANGED:
                return "FeatureChange";
            default:
                RuntimeUtils.warnOrDie(TAG, "Unknown sync event action: " + action);
                return "Unknown";
        }
    }
}

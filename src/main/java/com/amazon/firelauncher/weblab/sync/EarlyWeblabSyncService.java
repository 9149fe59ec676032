/*
 * Runs a weblab refresh in the background when account add/remove or CoR/PFM broadcasts arrive,
 * outside the sync adapter path. Each nested receiver copies the incoming broadcast into an
 * explicit intent for this service and enqueues it through JobServices. onHandleWork then
 * invalidates the cached weblab account id, restarts two launcher toggles, calls
 * WeblabController.update and records a SYNC_ATTEMPT metric tagged with a trigger derived from the
 * broadcast action. launcherApp is set only in init, which the no-argument constructor runs from
 * onCreate and the package constructor leaves to its caller.
 */
package com.amazon.firelauncher.weblab.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.services.JobServices;
import com.amazon.firelauncher.weblab.WeblabAccountId;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

/**
 * Service that re-syncs weblabs when account or CoR/PFM change broadcasts are received.
 */
public class EarlyWeblabSyncService extends InternalJobIntentService {

    private static final String TAG = FireLog.getTag(EarlyWeblabSyncService.class);

    /**
     * Base broadcast receiver that tries to start {@code EarlyWeblabSyncService}
     */
    private static abstract class DelegatingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Received broadcast for intent: " + intent.getAction());
            }
            // The class name makes the intent explicit for this service. fillIn with flags 0 then
            // copies the broadcast's action, data and extras into the fields the new intent leaves
            // empty, and it keeps the component already set.
            final Intent serviceIntent = new Intent();
            serviceIntent.setClassName(context.getPackageName(), EarlyWeblabSyncService.class.getName());
            serviceIntent.fillIn(intent, 0);
            JobServices.getInstance().enqueueWork(context, serviceIntent);
        }
    }

    private final boolean initOnCreate;
    private LauncherApp launcherApp;
    private MetricReporter metricReporter;

    public EarlyWeblabSyncService() {
        this(true);
    }

    EarlyWeblabSyncService(final boolean initOnCreate) {
        this.initOnCreate = initOnCreate;
    }

    void init(final LauncherApp launcherApp) {
        this.launcherApp = launcherApp;
        this.metricReporter = MetricReporterProvider.getMetricReporter(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With initOnCreate false, the caller must call init before any work is handled, or
        // launcherApp is still null in onHandleWork.
        if (initOnCreate) {
            init(getLauncherApp());
        }
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        final String action = intent.getAction();
        // A null action cannot be mapped to a trigger, so it is reported through warnOrDie and the
        // work item is skipped.
        if (action == null) {
            RuntimeUtils.warnOrDie(TAG, "Received intent with null action");
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling work for intent: " + action);
        }

        final WeblabController weblabController = launcherApp.getWeblabController();
        final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(getApplicationContext());
        // force reacquisition of the weblab account id
        WeblabAccountId.getInstance(this).invalidate();
        try {
            // Restart toggles
            launcherApp.deliveriesToggleStartReceiving();
            launcherApp.defaultAppsGridToggleStartReceiving();
            // update weblabs
            weblabController.update();
            // The attempt is recorded only after update returns, so an exception in any earlier
            // step skips the metric.
            reportSyncAttempt(action, metricReporter);
        } catch (Exception e) {
            // Debuggable builds rethrow so the failure is visible. Other builds log it with
            // Log.wtf and let the work item finish.
            if (RuntimeUtils.isDebuggable()) {
                throw new RuntimeException("Error syncing weblabs", e);
            } else {
                Log.wtf(TAG, "Error syncing weblabs", e);
            }
        }
    }

    private void reportSyncAttempt(final String action, final MetricReporter minervaMetricReporter) {
        try {
            minervaMetricReporter.record(new EventMetric(MetricsComponent.PABLO_WEBLABS.toString(), "SYNC_ATTEMPT")
                    .addTrigger(getSyncTrigger(action)));
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Map the intent action to a trigger that can be added to the SYNC_ATTEMPT metric.
     */
    private String getSyncTrigger(final String action) {
        // For example, an account-added broadcast gives the trigger AccountAdd. Any action not
        // listed is reported through warnOrDie and gives Unknown.
        switch (action) {
            case "com.amazon.dcp.sso.action.account.added":
                return "AccountAdd";
            case "com.amazon.dcp.sso.action.account.removed":
                return "AccountRemove";
            case "com.amazon.dcp.sso.broadcast.CORPFMHasChanged":
                return "CorPfmChange";
            default:
                RuntimeUtils.warnOrDie(TAG, "Unknown intent action: " + action);
                return "Unknown";
        }
    }

    private LauncherApp getLauncherApp() {
        return (LauncherApp) getApplication();
    }

    /**
     * Both receiver subclasses add nothing to DelegatingBroadcastReceiver, so account and CoR/PFM
     * broadcasts take the same path into onHandleWork.
     */
    public static class AccountChangeReceiver extends DelegatingBroadcastReceiver {
    }

    public static class CorPfmChangeReceiver extends DelegatingBroadcastReceiver {
    }
}

/*
 * Marks both the JIT and Alexa tutorials as completed in the restorable shared preferences when
 * the broadcast arrives, then records one event metric per tutorial. The JIT key is written as a
 * boolean true, but the Alexa key is an int completion code, so any reader of each key must use
 * the matching getter.
 */
package com.amazon.firelauncher.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

/**
 * <p>
 * A broadcast receiver which will be called externally to notify the launcher that an external flow
 * initiated the disabling of all tutorials. By default all tutorials (i.e., JIT and Alexa) will be
 * disabled.
 * </p>
 */
public class TutorialDisabledExternalReceiver extends BroadcastReceiver {

    private static final String TAG = FireLog.getTag(TutorialDisabledExternalReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Disabling tutorials due to external broadcast");
        }

        // Both keys go through one editor and one commit, so they are written together. The Alexa
        // value is the externally-completed code, which differs from the PTT and WW completion
        // values.
        Utils.commitPreferenceEdit(
                LauncherPreferenceManager.getRestorableSharedPreferences(context).edit()
                        .putBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), true)
                        .putInt(TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(),
                                TutorialConstants.ALEXA_TTL_COMPLETED_EXTERNAL));

        // Log metrics
        final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(context);
        recordTutorialDisabledExternal(metricReporter, MetricsComponent.JIT_TUTORIAL);
        recordTutorialDisabledExternal(metricReporter, MetricsComponent.ALEXA_TUTORIAL);
    }

    /**
     * Reports one TUTORIAL_DISABLED_EXTERNAL event under the component's string name. A validation
     * failure goes to warnOrDie instead of propagating from here.
     */
    private void recordTutorialDisabledExternal(final MetricReporter minervaMetricReporter,
                                                final MetricsComponent metricsComponent) {
        try {
            minervaMetricReporter
                    .record(new EventMetric(metricsComponent.toString(), "TUTORIAL_DISABLED_EXTERNAL"));
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }
}

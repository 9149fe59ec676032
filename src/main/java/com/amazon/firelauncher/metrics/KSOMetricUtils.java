package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Helpers for sending launcher metrics to the KSO metrics service and for recognising KSO widgets.
 */
public final class KSOMetricUtils {

    private static final String TAG = FireLog.getTag(KSOMetricUtils.class);

    private KSOMetricUtils() {}

    /**
     * Sends event to {@link com.amazon.kindle.kso.metrics.MetricsService}.
     *
     * @param context the application context.
     * @param metricBundle the metric to send.
     */
    public static void sendMetricEvent(final Context context, final Bundle metricBundle) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Start KSO metric service intent: " + RuntimeUtils.obscure(metricBundle));
        }
        final Intent intent = new Intent();
        // The explicit component means only this service receives the intent.
        intent.setClassName("com.amazon.kindle.kso", "com.amazon.kindle.kso.metrics.MetricsService");
        intent.setAction("com.amazon.kindle.dtcp.action.EXTERNAL_METRIC");

        intent.putExtra("source", "launcher");
        intent.putExtra("launcherMetric", metricBundle);
        // On newer Android versions startService throws IllegalStateException while the app is in
        // the background. The metric is then dropped and only logged.
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Couldn't start KSO service", e);
            }
        }
    }

    /**
     * Determines if the provided widget ID is a KSO widget or not.
     * @param widgetId the widget ID to check
     * @return true if the widget ID belongs to a KSO widget
     */
    public static boolean isKsoWidget(final String widgetId) {
        // Null-safe. Any widget id with this prefix counts as KSO.
        return widgetId != null && widgetId.startsWith("pnsc");
    }
}

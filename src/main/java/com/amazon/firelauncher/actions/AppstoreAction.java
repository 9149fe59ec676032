package com.amazon.firelauncher.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;

public final class AppstoreAction extends BaseWeblabMetricsAction implements WeblabAction {
    private final String actionMetricName;

    public static AppstoreAction create(String metricsActionName) {
        return new AppstoreAction(getAppLibraryIntent(), metricsActionName);
    }

    @VisibleForTesting
    AppstoreAction(Intent intent, String metricsActionName) {
        super(new IntentActivityAction(intent),
                MetricsComponent.APPS,
                MetricsConfig.APPS, ActionProvider.NULL_EXTRA);
        actionMetricName = metricsActionName;
    }

    /**
     * Ignores context and position, so every execution reports the name given at creation.
     */
    @Override
    protected String getMetricName(Context context, Integer gridPosition) {
        return actionMetricName;
    }

    private static Intent getAppLibraryIntent() {
        // CLEAR_TOP clears any activities above an existing instance of the target in its task.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/appslibrary"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

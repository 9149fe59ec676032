/*
 * Intent action that carries weblab information and, after the intent is sent, reports a fixed
 * "SEARCH" user-action metric under the caller's component.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;

import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;

public final class SearchAction extends BaseWeblabMetricsAction implements WeblabAction {
    public SearchAction(final IntentAction baseAction,
                        final MetricsComponent pmetComponent, 
                        final MetricsConfig metricsConfig) { 
        // Null contextual extra, since the metric name never depends on a position.
        super(baseAction, pmetComponent, metricsConfig, null);
    }

   @Override
   protected String getMetricName(final Context context, final Integer contextualExtra) {
       return "SEARCH";
   }
}

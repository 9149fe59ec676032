/*
 * Builds Action objects for a Context and an int extra, handing the metrics component and config
 * captured at construction to a subclass hook. The nested factory passes nulls and produces no
 * action.
 */
package com.amazon.firelauncher;

import android.content.Context;

import com.amazon.firelauncher.actions.Action;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;

public abstract class ActionFactory {
    private final MetricsComponent metricsComponent;
    private final MetricsConfig metricsConfig;

    public ActionFactory(final MetricsComponent metricsComponent, final MetricsConfig metricsConfig) {
        this.metricsComponent = metricsComponent;
        this.metricsConfig = metricsConfig;
    }

    protected abstract Action getAction(final Context context, final MetricsComponent metricsComponent, final MetricsConfig metricsConfig, final int contextualExtra);

    /**
     * This is the public entry point. It forwards the stored metrics pair, so callers supply only
     * the context and the extra.
     */
    public Action getAction(final Context context, final int contextualExtra) {
        return getAction(context, this.metricsComponent, this.metricsConfig, contextualExtra);
    }

    public static class NullActionFactory extends ActionFactory {

        public NullActionFactory() {
            super(null, null);
        }

        @Override
        protected Action getAction(Context context, final MetricsComponent metricsComponent, final MetricsConfig metricsConfig, int contextualExtra) {
            // Always returns null, so callers using this factory must handle a null Action.
            return null;
        }
    }
}

/*
 * Runs a wrapped action and then records a user-action metric for it. Subclasses supply the metric
 * name through getMetricName, which receives the contextual extra stored at construction. execute
 * runs the wrapped action first and reports only after it returns, so a wrapped action that throws
 * reports nothing.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;

/***
 * An abstract metrics-supporting {@link Action}.
 */
public abstract class BaseMetricsAction extends DecoratedAction implements Action {
    private static final String TAG = FireLog.getTag(BaseMetricsAction.class);
    /**
     * An Integer, so subclasses may pass null when no position applies, as SearchAction does.
     */
    private final Integer contextualExtra;
    private final MetricsComponent metricsComponent;
    private final MetricsConfig metricsConfig;

    protected BaseMetricsAction(final MetricsComponent pmetComponent, 
                                final MetricsConfig metricsConfig, 
                                final Integer contextualExtra) {
        // With EmptyAction wrapped, execute has no effect other than reporting the metric.
        this(new EmptyAction(), pmetComponent, metricsConfig, contextualExtra);
    }

    protected BaseMetricsAction(final Action action, 
                                final MetricsComponent pmetComponent, 
                                final MetricsConfig metricsConfig, 
                                final Integer contextualExtra) {
        super(action);
        this.metricsComponent = pmetComponent;
        this.metricsConfig = metricsConfig;
        this.contextualExtra = contextualExtra;
    }

    @Override
    public void execute(final Context context) {
        // The wrapped action runs before the metric is built and recorded.
        super.execute(context);

        final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(context);
        String metricName = getMetricName(context, contextualExtra);
        // A null component or a null metric name skips reporting, so a subclass can suppress the
        // metric by returning null from getMetricName.
        if (metricsComponent != null && metricName != null) {
            try {
                metricReporter.record(new UserActionMetric(metricsComponent.toString(), metricName));
            } catch (MetricsValidationException e) {
                // Validation failures are passed to warnOrDie instead of propagating the checked
                // exception out of execute.
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }
        }
    }

    /***
     * Gets metric name for a {@link BaseMetricsAction}.
     * @param context The current Context.
     * @param contextualExtra A context-specific positional or row index.
     * @return The metric name for a {@link BaseMetricsAction}.
     */
    protected abstract String getMetricName(Context context, Integer contextualExtra);
}

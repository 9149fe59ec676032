package com.amazon.firelauncher.metrics

/**
 * Provides access to MetricsComponents and MetricsConfigs.
 */
interface MetricsProvider {
    /**
     * Allows access to the MetricsComponents of this implementer.
     */
    fun getMetricsComponent(): MetricsComponent

    /**
     * Allows access to the MetricsConfig used to configure the metric system's behavior.
     */
    fun getMetricsConfig(): MetricsConfig?
}

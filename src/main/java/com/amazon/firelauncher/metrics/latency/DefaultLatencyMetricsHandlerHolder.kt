/*
 * Gives the whole app one shared DefaultLatencyMetricsHandler, built through SingletonHolder from
 * the metric reporter found for the application context.
 */
package com.amazon.firelauncher.metrics.latency

import android.content.Context
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firemetrics.MetricReporterProvider

class DefaultLatencyMetricsHandlerHolder private constructor() {
    companion object {
        private val singletonHolder = SingletonHolder(::DefaultLatencyMetricsHandler)

        /**
         * Get the DefaultLatencyMetricsHandler held for the application's metric reporter.
         */
        @JvmStatic
        fun getDefaultLatencyMetricsHandler(context : Context): DefaultLatencyMetricsHandler {
            // The reporter is looked up on each call, using the application context rather than
            // the passed context.
            val reporter = MetricReporterProvider.getMetricReporter(context.applicationContext)
            return singletonHolder.getInstance(reporter)
        }
    }
}

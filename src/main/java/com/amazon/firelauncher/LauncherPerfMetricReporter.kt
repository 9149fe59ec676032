package com.amazon.firelauncher

import android.content.Context
import android.util.Log

import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricReporterProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Saves the timestamps of events that are being tracked for detecting the time taken by each event in cold start on
 * Launcher. On reporting, computes the time elapsed since attachBaseContext and publishes it to the metric pipeline.
 */
class LauncherPerfMetricReporter(
    private val metricReporter: MetricReporter,
    private val coroutineScope: CoroutineScope = GlobalScope
) {
    companion object {
        private val TAG = FireLog.getTag(LauncherPerfMetricReporter::class.java)
        private val singletonHolder =
            SingletonHolder<LauncherPerfMetricReporter, MetricReporter>(::LauncherPerfMetricReporter)

        @JvmStatic
        fun getInstance(appContext: Context): LauncherPerfMetricReporter {
            return singletonHolder.getInstance(
                MetricReporterProvider.getMetricReporter(appContext)
            )
        }
    }

    /**
     * Null means not marked. Volatile because the mark calls write these while the reporting
     * coroutine, which may run on another thread, reads and clears them.
     */
    @Volatile
    private var attachBaseContextTimestamp: Long? = null

    @Volatile
    private var firstFrameDrawnTimestamp: Long? = null

    /**
     * Stores the attachBaseContext timestamp.
     * This is used to determine the time taken by the event and this is reported along with when the Activity is fully drawn.
     */
    fun markAttachBaseContext(attachBaseContextTimestamp: Long) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "Marking attachBaseContext timestamp at $attachBaseContextTimestamp"
            )
        }
        this.attachBaseContextTimestamp = attachBaseContextTimestamp
    }

    /**
     * Stores the timestamp of when the first frame is drawn by the Launcher.
     * This is used to determine the time taken by the event along with attachBaseContext and this is reported along with FullyDrawn event.
     */
    fun markFirstFrameDrawn(firstFrameDrawnTimestamp: Long) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "Marking FirstFrameDrawn timestamp at $firstFrameDrawnTimestamp, marked " +
                        "attachBaseContextTimestamp is :: $attachBaseContextTimestamp"
            )
        }
        this.firstFrameDrawnTimestamp = firstFrameDrawnTimestamp
    }

    /**
     * Reports the cold start timings for the given fully drawn timestamp.
     * It resets the state of attachBaseContextTimestamp and firstFrameDrawnTimestamp to avoid
     * duplicate reporting by any subsequent calls to this method.
     * The time taken by the event is calculated by computing the difference between the given [fullyDrawnTimestamp] and
     * marked [attachBaseContextTimestamp].
     * Additionally, it also reports time taken by the event between marked [firstFrameDrawnTimestamp] and marked
     * [attachBaseContextTimestamp].
     */
    fun reportColdStart(fullyDrawnTimestamp: Long) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "Marking fullyDrawnTimestamp at $fullyDrawnTimestamp, marked FirstFrameDrawn is :: " +
                        "$firstFrameDrawnTimestamp, attachBaseContextTimestamp is :: $attachBaseContextTimestamp"
            )
        }
        // The marks are read and cleared inside the coroutine, not at call time. A mark set after
        // this call but before the coroutine runs is used and then cleared.
        coroutineScope.launch {
            // Nothing is reported without an attachBaseContext mark, but both marks are still
            // cleared. Example: attach 1000, first frame 1400, fully drawn 2500 gives FullyDrawn
            // 1500 and FirstFrameDrawn 400.
            attachBaseContextTimestamp?.let {
                reportTime(
                    "FullyDrawn",
                    fullyDrawnTimestamp - it
                )
                // FirstFrameDrawn is measured from the same attachBaseContext mark and is only
                // sent when both marks are set.
                firstFrameDrawnTimestamp?.let { firstFrameDrawn ->
                    reportTime(
                        "FirstFrameDrawn",
                        firstFrameDrawn - it
                    )
                }
            }
            // Clearing both marks makes a repeated reportColdStart send nothing until
            // attachBaseContext is marked again.
            attachBaseContextTimestamp = null
            firstFrameDrawnTimestamp = null
        }
    }

    /**
     * The duration is recorded as given, under the LAUNCHER_PERF component with the event name.
     */
    private fun reportTime(name: String, duration: Long) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "report $name: $duration")
        }
        metricReporter.record(
            EventMetric(MetricsComponent.LAUNCHER_PERF.toString(), name)
                .addDuration(duration)
        )
    }
}

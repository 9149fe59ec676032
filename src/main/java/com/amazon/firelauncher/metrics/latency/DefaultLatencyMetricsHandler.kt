/*
 * Times named steps within sessions and reports each step's duration as a metric. Each session has
 * a random UUID id and stores wall-clock start and end times per trace tag plus string
 * annotations. Each begin and end is also mirrored as an async Systrace section tied to the
 * session's cookie. A caller creates a session, may annotate it, calls traceBegin then traceEnd
 * for each tag, and finally closes it. Closing with reporting turns each fully timed tag into an
 * EventMetric. Sessions live in one concurrent map, and calls that name an unknown session id do
 * nothing.
 */
package com.amazon.firelauncher.metrics.latency

import android.util.Log
import androidx.annotation.MainThread
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.utils.Systrace
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Default latency metrics handler that uses Systrace and FireMetrics.
 */
class DefaultLatencyMetricsHandler(private val metricReporter: MetricReporter) : LatencyMetricsHandler {

    /**
     * Holds one session's timings and annotations; cookieId is passed to every async Systrace
     * begin and end of this session, so its sections pair up.
     */
    class Session(private val sessionId: String, val cookieId: Int) {
        val startTimeMillisMap = ConcurrentHashMap<LatencyMetricsTraceTag, Long>()
        val endTimeMillisMap = ConcurrentHashMap<LatencyMetricsTraceTag, Long>()
        val annotationsMap = ConcurrentHashMap<LatencyMetricsHandler.AnnotationKey, String>()

        /**
         * Start a trace activity for a given tag.
         *
         * @param tag metric tag.
         */
        @MainThread
        fun traceBegin(tag: LatencyMetricsTraceTag) {
            // A second begin for the same tag overwrites the start time, so timing restarts from
            // the later call.
            startTimeMillisMap[tag] = System.currentTimeMillis()
        }

        /**
         * Stop a trace activity for a given tag.
         *
         * @param tag metric tag.
         */
        @MainThread
        fun traceEnd(tag: LatencyMetricsTraceTag) {
            // An end without a prior begin is logged and dropped, leaving no end time, so that tag
            // is never reported; a repeated end overwrites the earlier end time.
            if (!startTimeMillisMap.containsKey(tag)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "$tag not found in the session: " +
                            "$sessionId, please call " +
                            "DefaultLatencyMetricsHandler#traceBegin first")
                }
                return
            }
            endTimeMillisMap[tag] = System.currentTimeMillis()
        }

        /**
         * Sends metrics to the reporter.
         *
         * @param metricReporter metric reporter.
         */
        @MainThread
        fun reportLatencyMetrics(metricReporter: MetricReporter) {
            // A Trigger annotation of "TabFilterSelected" files metrics under the search cards
            // repository group; any other trigger, or none, uses the plain repository group.
            val appGroup: String = when (getAnnotation(LatencyMetricsHandler.AnnotationKey.Trigger)) {
                "TabFilterSelected" -> MetricsComponent.SEARCH_CARDS_REPOSITORY
                else -> MetricsComponent.REPOSITORY
            }.toString()

            // Only tags with both a start and an end time produce a metric; tags that were begun
            // but never ended are skipped without a log.
            for ((tag, startTime) in startTimeMillisMap) {
                val endTime = endTimeMillisMap[tag]
                if (endTime != null) {
                    // Example: start 1000 and end 1350 give 350 ms; because the times come from
                    // the wall clock, a clock change between the two calls can make this negative.
                    val timeSpentMillis = endTime - startTime

                    if (timeSpentMillis >= 0) {
                        val latencyMetric = EventMetric(appGroup, tag.metricName).addDuration(timeSpentMillis)

                        // Every annotation on the session is attached to every metric of that
                        // session, not just to one tag.
                        for ((annotationKey, annotationValue) in annotationsMap) {
                            when (annotationKey) {
                                is LatencyMetricsHandler.AnnotationKey.Target -> {
                                    latencyMetric.addTarget(annotationValue)
                                }
                                is LatencyMetricsHandler.AnnotationKey.Status -> {
                                    latencyMetric.addStatus(annotationValue)
                                }
                                is LatencyMetricsHandler.AnnotationKey.Reason -> {
                                    latencyMetric.addReason(annotationValue)
                                }
                                is LatencyMetricsHandler.AnnotationKey.Trigger -> {
                                    latencyMetric.addTrigger(annotationValue)
                                }
                            }
                        }

                        metricReporter.record(latencyMetric)

                        // Target is a single object key, so this list holds zero or one entry, and
                        // the log label falls back to "Unknown" when no target was annotated.
                        val targets = annotationsMap.keys.filterIsInstance<LatencyMetricsHandler.AnnotationKey.Target>()
                        val target = if (targets.size == 1) annotationsMap[targets[0]] ?: "Unknown" else "Unknown"

                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "${target} - ${tag.metricName} - $timeSpentMillis ms")
                        }

                        // Flag traces that take longer than 10 seconds, except the on-demand refresh end to end trace.
                        if (timeSpentMillis > 10000 && tag !is LatencyMetricsTraceTag.OnDemandRefreshEndToEnd) {
                            // Example: a tag taking 12000 ms is escalated through Log.wtf, after
                            // it has already been recorded and logged normally.
                            Log.wtf(TAG, "${target} - ${tag.metricName} took more than 10 seconds - $timeSpentMillis ms")
                        }
                    } else {
                        // A negative duration is only logged and never sent to the reporter.
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Invalid execution time=$timeSpentMillis, " +
                                    "session id=$sessionId, " +
                                    "tag=$tag")
                        }
                    }
                }
            }
        }

        /**
         * Annotate session with a key-value pair.
         *
         * @param key annotation key.
         * @param value annotation value.
         */
        @MainThread
        fun annotate(key: LatencyMetricsHandler.AnnotationKey, value: String) {
            annotationsMap[key] = value
        }

        fun getAnnotation(key: LatencyMetricsHandler.AnnotationKey): String? {
            return annotationsMap[key]
        }
    }


    /**
     * Open sessions keyed by session id; an entry stays until closeSession removes it.
     */
    val sessionsMap = ConcurrentHashMap<String, Session>()

    /**
     * {@inheritDoc}
     */
    override fun createSession(): String {
        // The UUID keeps session ids unique, while the Systrace cookie ties together the async
        // trace sections of this session.
        val sessionId = UUID.randomUUID().toString()
        val cookieId = Systrace.getUniqueCookie()

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "createSession, sessionId: $sessionId, cookieId: $cookieId")
        }

        sessionsMap[sessionId] = Session(sessionId, cookieId)

        return sessionId
    }

     /**
     * {@inheritDoc}
     */
    override fun closeSession(sessionId: String, shouldReportMetrics: Boolean) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "closeSession, sessionId: $sessionId, shouldReportMetrics: $shouldReportMetrics")
        }
        if (shouldReportMetrics) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "reportLatencyMetrics for the session $sessionId")
            }
            // An unknown or already closed session id is only logged, so nothing is reported.
            val session = sessionsMap[sessionId]
            session?.reportLatencyMetrics(metricReporter)
                ?: run {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Session $sessionId not found, skip reporting metrics")
                    }
                }
        }
        // The session is removed whether or not it was reported, so its timings cannot be reported
        // by a later close.
        sessionsMap.remove(sessionId)
    }

    /**
     * {@inheritDoc}
     */
    override fun annotateSession(sessionId: String, key: LatencyMetricsHandler.AnnotationKey, value: String) {
        sessionsMap[sessionId]?.annotate(key, value)
    }

    /**
     * {@inheritDoc}
     */
    override fun traceBegin(sessionId: String, tag: LatencyMetricsTraceTag) {
        sessionsMap[sessionId]?.let{
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "traceBegin, session id: $sessionId, tag: $tag, cookieId: ${it.cookieId}")
            }

            it.traceBegin(tag)
            // Example: tag name "Load" with Target "Home" gives "Load:Home", and without a Target
            // just "Load"; the name is rebuilt at end, so changing Target between begin and end
            // gives the end a different name.
            val traceName = "${tag.name}${it.getAnnotation(LatencyMetricsHandler.AnnotationKey.Target)?.let { annotation -> ":$annotation" } ?: ""}"
            Systrace.asyncTraceBegin(traceName, it.cookieId)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun traceEnd(sessionId: String, tag: LatencyMetricsTraceTag) {
        sessionsMap[sessionId]?.let {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "traceEnd, session id: $sessionId, tag: $tag, cookieId: ${it.cookieId}")
            }

            it.traceEnd(tag)
            val traceName = "${tag.name}${it.getAnnotation(LatencyMetricsHandler.AnnotationKey.Target)?.let { annotation -> ":$annotation" } ?: ""}"
            Systrace.asyncTraceEnd(traceName, it.cookieId)
        }
    }

    override fun hasTraceBegun(sessionId: String, tag: LatencyMetricsTraceTag): Boolean {
        // Returns false for an unknown session or a tag never begun, and stays true after
        // traceEnd, since start times are never removed.
        return sessionsMap
            .takeIf { it.containsKey(sessionId) }
            ?.get(sessionId)
            ?.startTimeMillisMap
            ?.containsKey(tag)
            ?: false
    }

    /**
     * {@inheritDoc}
     */
    override fun hasOpenSession(): Boolean {
        // Counts sessions created but not yet closed, whether or not they hold any traces.
        return sessionsMap.isNotEmpty()
    }

    /**
     * {@inheritDoc}
     */
    override val openSessionCount: Int
        get() = sessionsMap.size

    /**
     * {@inheritDoc}
     */
    override fun getAnnotationValue(sessionId: String, key: LatencyMetricsHandler.AnnotationKey): String? {
        return sessionsMap[sessionId]?.getAnnotation(key)
    }

    companion object {
        private val TAG = FireLog.getTag(DefaultLatencyMetricsHandler::class.java)
    }
}

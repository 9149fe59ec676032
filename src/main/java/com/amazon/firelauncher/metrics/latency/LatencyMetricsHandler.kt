package com.amazon.firelauncher.metrics.latency

import androidx.annotation.MainThread

interface LatencyMetricsHandler {

    /**
     * Factory method to create a new session and returns the session id.
     *
     * @return session id.
     */
    @MainThread
    fun createSession(): String

    /**
     * Close a particular session.
     *
     * @param sessionId session id.
     * @param shouldReportMetrics true to report metrics,
     * false to skip reporting metrics.
     */
    @MainThread
    fun closeSession(sessionId: String, shouldReportMetrics: Boolean)

    /**
     * Annotate a session with a key-value pair.
     *
     * @param sessionId session id.
     * @param key key.
     * @param value value.
     */
    @MainThread
    fun annotateSession(sessionId: String, key: AnnotationKey, value: String)

    /**
     * Start tracking a particular trace.
     *
     * @param sessionId session id.
     * @param tag metric tag.
     */
    @MainThread
    fun traceBegin(sessionId: String, tag: LatencyMetricsTraceTag)

    /**
     * Stop tracking a particular trace.
     *
     * @param sessionId session id.
     * @param tag metric tag.
     */
    @MainThread
    fun traceEnd(sessionId: String, tag: LatencyMetricsTraceTag)

    /**
     * Tell whether a tag trace is begun for a particular session id.
     *
     * @param sessionId session id.
     * @param tag metric tag.
     * @return true if traceBegin was called on this tag, false otherwise.
     */
    fun hasTraceBegun(sessionId: String, tag: LatencyMetricsTraceTag): Boolean

    /**
     * Tells whether there is any open session.
     *
     * @return false if there is no open sessions, true otherwise.
     */
    @MainThread
    fun hasOpenSession(): Boolean

    /**
     * Number of open sessions.
     *
     * @return number of open sessions, 0 if there is no open session.
     */
    val openSessionCount: Int

    /**
     * Get the value that was annotated on a session. Returns null if key does not exist for this session.
     *
     * @param sessionId the session id.
     * @param key the annotation key.
     *
     * @return the annotation value.
     */
    @MainThread
    fun getAnnotationValue(sessionId: String, key: AnnotationKey): String?

    interface AnnotationKey {
        // Keys are singleton objects, so each kind compares by identity and a session holds at
        // most one value per kind.
        object Trigger : AnnotationKey
        object Target : AnnotationKey
        object Reason : AnnotationKey
        object Status : AnnotationKey
    }
}

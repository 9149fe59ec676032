/*
 * Turns a DataSource's listener callbacks into a Flow that emits a fresh copy of the source's
 * whole item list after each change. Collecting getDeviceCards registers a listener and emits once
 * at once if the source is initialized. The listener is unregistered when the collector stops.
 * Every emission goes through sendCardUpdates, which launches a send coroutine in the supplied
 * scope. In-flight sends are counted in activeCoroutines to detect a growing backlog. Subclasses
 * can override shouldSendUpdatedItem to drop some onUpdated events.
 */
package com.amazon.firelauncher.target.data.util

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * Wraps the data source listener callbacks into a Flow
 */
open class DataSourceListenerFlowWrapper<T>(
    private val dataSource: DataSource<T>,
    private val coroutineScope: CoroutineScope,
    private val metricReporter: MetricReporter,
) {
    /**
     * Counts send coroutines launched but not yet finished. It is incremented before each launch
     * and decremented in that coroutine's finally block.
     */
    private val activeCoroutines = AtomicInteger(0)

    /**
     * Only onUpdated consults this. Reload, add and remove events always emit.
     */
    open fun shouldSendUpdatedItem(item: T?): Boolean = true

    /**
     * Function to listen to data source interface and send card updates to callbackflow
     */
    fun getDeviceCards(): Flow<List<T>> = callbackFlow {
        val listener =
                object : DataSource.DataSourceListener<T> {
                    override fun onReloaded(
                        dataSource: DataSource<T>,
                        prevData: List<T>?,
                        newData: List<T>,
                    ) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "On device cards reloaded")
                        }
                        // The callback arguments are ignored. The whole current list is read from
                        // the wrapper's own dataSource, and toList copies it so later changes to
                        // the source don't alter a list already emitted.
                        sendCardUpdates(channel, this@DataSourceListenerFlowWrapper.dataSource.items.toList())
                    }

                    override fun onAdded(dataSource: DataSource<T>, data: T, newData: Int) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "On device card added")
                        }
                        sendCardUpdates(channel, this@DataSourceListenerFlowWrapper.dataSource.items.toList())
                    }

                    override fun onRemoved(dataSource: DataSource<T>, data: T, index: Int) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "On device cards removed")
                        }
                        sendCardUpdates(channel, this@DataSourceListenerFlowWrapper.dataSource.items.toList())
                    }

                    override fun onUpdated(
                        dataSource: DataSource<T>,
                        prevData: T,
                        newData: T,
                        prevIndex: Int,
                        newIndex: Int,
                    ) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "On device cards updated")
                        }
                        // When this returns false the update is dropped, and collectors keep the
                        // last list they received.
                        if (shouldSendUpdatedItem(newData)) {
                            sendCardUpdates(channel, this@DataSourceListenerFlowWrapper.dataSource.items.toList())
                        }
                    }
                }
        // Registering before the initial send means a change arriving between the two steps still
        // triggers an emission rather than being missed.
        dataSource.registerListener(listener)

        // Check if the data source has been initialized before sending initial cards
        if (dataSource.isInitialized) {
            sendCardUpdates(channel, dataSource.items.toList())
        }

        // awaitClose keeps the callbackFlow open until the collector cancels or the channel
        // closes. Only then does the listener come off the source.
        awaitClose {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "callbackFlow was closed, unregistering data source listener")
            }
            dataSource.unregisterListener(listener)
        }
    }

    /**
     * Function to send card updates with coroutine scope
     */
    private fun sendCardUpdates(
        sendChannel: SendChannel<List<T>>,
        cardList: List<T>,
    ) {
        // The check runs before the increment. For example, with 1001 sends pending, internal or
        // debuggable builds throw from inside the listener callback. Other builds record a
        // COROUTINE_LEAK metric tagged with the runtime class name and still launch the send.
        if (getActiveCoroutineCount() > 1000) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Exceeded 1000 coroutines, coroutines are leaking in the scope")
            }
            if (RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()) {
                throw RuntimeException("Exceeded 1000 coroutines, coroutines are leaking in the scope")
            } else {
                metricReporter.record(EventMetric(MetricsComponent.COROUTINE.toString(), "COROUTINE_LEAK").apply {
                    addTrigger(this@DataSourceListenerFlowWrapper.javaClass.simpleName)
                })
            }
        }
        activeCoroutines.incrementAndGet()
        // Each update gets its own coroutine, so the order in which lists reach the channel
        // depends on the scope's dispatcher.
        coroutineScope.launch {
            try {
                if (!sendChannel.isClosedForSend) {
                    // trySendBlocking blocks this coroutine's thread while the channel buffer is
                    // full. A closed or failed result is logged with Log.wtf rather than thrown.
                    val trySendResult = sendChannel.trySendBlocking(cardList)
                    when {
                        trySendResult.isClosed ->
                            Log.wtf(TAG, "Card update send channel is closed")
                        trySendResult.isFailure ->
                            Log.wtf(TAG, "Card update send channel is in failure state: ${trySendResult.exceptionOrNull()}")
                    }
                }
            } finally {
                // Decrementing in finally releases the count even when the send throws.
                activeCoroutines.decrementAndGet()
            }
        }
    }

    private fun getActiveCoroutineCount(): Int {
        // This is read without locking, so concurrent callbacks may each see a slightly stale
        // count.
        val count = activeCoroutines.get()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Current coroutine count: $count")
        }
        return count
    }

    companion object {
        private val TAG: String = FireLog.getTag(DataSourceListenerFlowWrapper::class.java)
    }
}

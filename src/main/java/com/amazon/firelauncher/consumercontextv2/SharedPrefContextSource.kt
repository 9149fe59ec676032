/*
 * Keeps a consumer context in a state flow that is first seeded from shared preferences on the IO
 * dispatcher and then replaced by states passed to updateContext. Updates run on a single-thread
 * dispatcher and first wait for the disk load to finish, so the loadedFromDisk flag is settled
 * before any update is handled. Each Loaded update is written back to shared preferences by a
 * chain of IO jobs, each waiting for the one before it, so writes are applied in the order they
 * arrive. A timer checks the state at 5 and 10 seconds and records a metric for each check that
 * still finds Loading.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.core.content.edit

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SharedPrefContextSource(
  context: Context,
  private val scope: CoroutineScope,
  private val metricReporter: MetricReporter,
  private val singleThreadDispatcher: CoroutineDispatcher = newSingleThreadContext(TAG),
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
  @VisibleForTesting internal val sharedPref: SharedPreferences = context.getSharedPreferences("consumer_context", Context.MODE_PRIVATE),
) : LocalContextSource {

  /**
   * Set only when the stored context deserializes; after that, Loading updates are ignored so the
   * disk value stays visible.
   */
  private var loadedFromDisk = false
  /**
   * Set by the first Loaded update; after it, a Loading update with no disk context goes to
   * wtfOrDie.
   */
  private var loadedFromProviders = false
  /**
   * Most recent write job; the next write joins it before writing.
   */
  private var persistJob: Job? = null

  /**
   * NONE_LOADED is the only missing field at first, so a 5 s check before any update arrives
   * reports it.
   */
  private val contextFlow = MutableStateFlow<ContextState<ConsumerContext>>(
    ContextState.Loading(setOf(NONE_LOADED)),
  )

  override val context: Flow<ContextState<ConsumerContext>>
    get() = contextFlow.asStateFlow()

  /**
   * As a property initializer, this starts the disk load before the init block below runs.
   */
  private val initJob = scope.launch(ioDispatcher) { loadContexts() }

  init {
    // Report contexts still missing 5 s and 10 s after start
    scope.launch(singleThreadDispatcher) {
      delay(5000)
      evaluateContextLoadState(5000)
      delay(5000)
      evaluateContextLoadState(10000)
    }
  }

  override fun updateContext(contextState: ContextState<ConsumerContext>) {
    scope.launch(singleThreadDispatcher) {
      // Waiting here makes sure loadedFromDisk is final before a branch is chosen; without it, a
      // Loading update could replace a context that is about to be loaded from disk.
      initJob.join()
      when (contextState) {
        is ContextState.Loading -> {
          // Order matters: with a disk context, even a Loading after Loaded is only logged, so
          // wtfOrDie is reached only when nothing came from disk and providers already loaded.
          when {
            loadedFromDisk -> {
              // If we've already loaded some context previously, we can ignore this event.
              if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                  TAG,
                  "context not loaded from providers but loaded from disk, missing fields from providers are ${contextState.missingFields}",
                )
              }
            }
            !loadedFromProviders -> {
              // This is not an error to receive a Loading event for certain providers unless we've already emitted Loaded, but log it just to
              // observe this case in logs.
              if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                  TAG,
                  "context not loaded from providers nor disk, missing fields are ${contextState.missingFields}",
                )
              }
              // A later Loading replaces an earlier one, so the timed checks report the newest
              // missing list.
              contextFlow.value = contextState
            }
            else -> {
              // A Loading event after the context was already loaded from providers is unexpected.
              RuntimeUtils.wtfOrDie(
                TAG,
                "Context field ${contextState.missingFields} become unavailable after context being loaded",
              )
            }
          }
        }
        is ContextState.Loaded -> {
          // Provider data takes priority over the disk copy, which this write overwrites.
          loadedFromProviders = true
          // overwrite shared pref context
          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "receive loaded context from providers, persist to shared pref")
          }
          // The write only queues an IO job, so the new state is emitted without waiting for the
          // disk.
          persistContext(contextState.context)
          contextFlow.value = contextState
        }
      }
    }
  }

  private fun loadContexts() {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "start loading contexts from shared pref")
    }
    val sharedPrefMap = sharedPref.all
    // On null the flow keeps its Loading state until a provider update arrives.
    val ctx = ConsumerContext.deserialize(sharedPrefMap)
    if (ctx == null) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Failed to load all context from shared pref, do not emit")
      }
      return
    }
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "emit initially loaded contexts")
    }
    loadedFromDisk = true
    contextFlow.value = ContextState.Loaded(ctx)
  }

  @VisibleForTesting
  fun evaluateContextLoadState(timeMs: Long) {
    // Integer division, so 5000 becomes 5 and the target reads "After_5_s".
    val timeS = timeMs / 1000
    when (val currentContextState = contextFlow.value) {
      is ContextState.Loading -> {
        val missingContextList = currentContextState.missingFields
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "Failed to load context after $timeS s, missing fields are $missingContextList")
        }
        // Record metrics
        val metricRecord = EventMetric(MetricsComponent.CONSUMER_CONTEXT.toString(), CONTEXT_NOT_LOADED_METRIC_NAME)
        metricRecord.addTarget("After_${timeS}_s")
        // Joined with the default ", " separator into one reason string.
        metricRecord.addReason(missingContextList.joinToString())
        try {
          metricReporter.record(metricRecord)
        } catch (e: MetricsValidationException) {
          RuntimeUtils.warnOrDie(TAG, "Error recording metric  $metricRecord Message:  ${e.message}")
        }
      }
      else -> {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, "All contexts are loaded after $timeS s")
        }
      }
    }
  }

  private fun persistContext(context: ConsumerContext) {
    // Persist on the IO dispatcher rather than the single-thread dispatcher, after the previous write
    val previousJob = persistJob
    persistJob = scope.launch(ioDispatcher) {
      previousJob?.join()
      val serializedContext = context.serialize()
      // commit = true writes synchronously, which blocks only this IO job.
      sharedPref.edit(commit = true) {
        serializedContext.forEach { (key, value) ->
          when (value) {
            // A null value removes the key, so a field that is now empty does not keep its old
            // stored value; any type other than those listed throws inside the job.
            null -> remove(key)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Long -> putLong(key, value)
            else -> error("Unsupported type")
          }
        }
      }
    }
  }

  companion object {
    private val TAG = FireLog.getTag(SharedPrefContextSource::class.java)

    @VisibleForTesting
    const val CONTEXT_NOT_LOADED_METRIC_NAME = "CONTEXT_NOT_LOADED"

    const val NONE_LOADED = "NONE_LOADED"
  }
}

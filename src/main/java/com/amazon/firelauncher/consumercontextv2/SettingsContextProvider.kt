/*
 * Publishes whether recommendations are enabled, read from SharedPreferences, as a flow of
 * SettingsContext states. The flow starts as Loading for the recommendation key. A coroutine
 * launched in init on the given dispatcher registers the change listener and then reads the
 * current value into Loaded. Each later change to that preference re-reads it the same way.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.SharedPreferences
import android.util.Log

import com.amazon.firecard.utility.FireLog

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A class that listens to changes in settings and provides settings context
 */
class SettingsContextProvider(
    scope: CoroutineScope,
    sharedPref: SharedPreferences,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConsumerContextProvider<SettingsContext> {

    private val contextFlow = MutableStateFlow<ContextState<SettingsContext>>(
        ContextState.Loading(setOf(
            SettingsContext.IS_RECOMMENDATION_ENABLED_KEY))
    )

    /**
     * Each call replaces the state with Loaded, so once set the flow never returns to Loading.
     */
    private fun updateContext(recommendationEnabled: Boolean) {
        contextFlow.value = ContextState.Loaded(
            SettingsContext(recommendationEnabled))
    }

    internal val onSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (PREF_RECOMMENDATIONS_KEY == key) scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "shared pref changes")
            }
            // Reads from the constructor's preferences rather than the callback's, and a missing
            // entry counts as enabled.
            updateContext(sharedPref.getBoolean(PREF_RECOMMENDATIONS_KEY, true))
        }
    }

    init {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "init")
            }
            // Because the listener is registered before the first read, a write landing in between
            // still triggers a re-read.
            sharedPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
            updateContext(sharedPref.getBoolean(PREF_RECOMMENDATIONS_KEY, true))
        }
    }

    override val context: Flow<ContextState<SettingsContext>> get() = contextFlow.asStateFlow()

    companion object {
        private val TAG = FireLog.getTag(SettingsContextProvider::class.java)
        private const val PREF_RECOMMENDATIONS_KEY = "pref_recommendations"
    }
}

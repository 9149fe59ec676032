/*
 * Turns a serialized recency list kept in SharedPreferences into a flow of RecencyContext states.
 * The flow starts as Loading for "RECENCY". A coroutine launched in init on the given dispatcher
 * reads the stored string, publishes it as Loaded and then registers the change listener. Later
 * writes to that key re-run the same parse.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.SharedPreferences
import android.util.Log

import com.amazon.firecard.template.utils.ProcessingException
import com.amazon.firecard.template.utils.SerializationHelper
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A class that listens to changes in recency recommendations and provides recency content.
 */
class RecencyContextProvider(
    scope: CoroutineScope,
    sharedPref: SharedPreferences,
    private val serializationHelper: SerializationHelper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConsumerContextProvider<RecencyContext> {

    private val contextFlow = MutableStateFlow<ContextState<RecencyContext>>(ContextState.Loading(setOf("RECENCY")))

    private fun updateContext(recency: String?) {
        // A missing value and a string that fails to parse both end as Loaded with an empty list,
        // once warnOrDie returns, so the state never falls back to Loading.
        contextFlow.value = ContextState.Loaded(RecencyContext(if (recency == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "no recency found")
            }
            emptyList()
        } else try {
            serializationHelper.readObjectList(recency)
        } catch (e: ProcessingException) {
            RuntimeUtils.warnOrDie(TAG, "Error reading from shared prefs", e)
            emptyList()
        }))
    }

    /**
     * Other keys are ignored. For this key the new string is read from the preferences given to
     * the callback, inside a coroutine on the dispatcher.
     */
    internal val onSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (CONTINUE_CONTENT_KEY == key) scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "recency changes")
            }
            updateContext(preferences.getString(key, null))
        }
    }

    init {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "init recency")
            }
            updateContext(sharedPref.getString(CONTINUE_CONTENT_KEY, null))
            sharedPref.registerOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener)
        }
    }

    /**
     * Callers get a read-only view, so only updateContext can set the value.
     */
    override val context: Flow<ContextState<RecencyContext>> get() =
        contextFlow.asStateFlow()

    companion object {
        private val TAG = FireLog.getTag(RecencyContextProvider::class.java)
        private const val CONTINUE_CONTENT_KEY = "continue_content_key"
    }
}

/*
 * Publishes Alexa availability as a state flow of ContextState<AlexaContext>, starting in Loading
 * and moving to Loaded. On construction, a coroutine on the given dispatcher adds a listener to
 * AlexaState and then writes a snapshot of its current values into the flow. Each later listener
 * callback launches another coroutine that replaces the flow value with a fresh snapshot.
 * Consumers observe only the read-only context view.
 */
package com.amazon.firelauncher.consumercontextv2

import android.util.Log
import com.amazon.firecard.alexastateclient.AlexaState
import com.amazon.firecard.utility.FireLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Alexa ConsumerContext provider.
 * Used to expose [AlexaContext], which contains state relevant to [AlexaState]
 */
public class AlexaContextProvider(
    private val alexaState: AlexaState,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ConsumerContextProvider<AlexaContext> {
    /**
     * Starts as Loading with the three keys AlexaContext serializes, so observers know which keys
     * are pending until the first snapshot.
     */
    internal val contextFlow =
        MutableStateFlow<ContextState<AlexaContext>>(
            ContextState.Loading(
                setOf(
                    AlexaContext.IS_ALEXA_SUPPORTED_KEY,
                    AlexaContext.IS_ALEXA_ENABLED_KEY,
                    AlexaContext.IS_ALEXA_USABLE_KEY
                )
            )
        )

    /**
     * Read-only view, so only this class can change the state.
     */
    override val context: Flow<ContextState<AlexaContext>>
        get() = contextFlow.asStateFlow()

    /**
     * A StateFlow keeps only its latest value, so each callback's snapshot replaces any earlier
     * one.
     */
    internal val alexaStateChangeListener =
        AlexaState.AlexaStateChangeListener { newState ->
            scope.launch(dispatcher) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Alexa state changed")
                }
                contextFlow.value =
                    ContextState.Loaded(
                        AlexaContext(
                            isSupported = newState.isSupported,
                            isEnabled = newState.isEnabled,
                            isUsable = newState.isUsable
                        )
                    )
            }
        }

    init {
        scope.launch(dispatcher) {
            // The listener is added before the current values are read for the first snapshot.
            alexaState.addListener(alexaStateChangeListener)
            contextFlow.value =
                ContextState.Loaded(
                    AlexaContext(
                        isSupported = alexaState.isSupported,
                        isEnabled = alexaState.isEnabled,
                        isUsable = alexaState.isUsable
                    )
                )
        }
    }

    companion object {
        internal val TAG: String = FireLog.getTag(AlexaContextProvider::class.java)
    }
}

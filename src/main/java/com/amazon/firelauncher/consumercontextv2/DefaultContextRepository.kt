/*
 * Builds one consumer context from eight separate context providers, and also exposes a
 * card-consumer view of it. At construction a coroutine combines the providers' state flows. Each
 * emission merges the eight states into either a Loaded ConsumerContext or a Loading state that
 * lists every missing field, and writes the result to the local context source. The card-consumer
 * getters read a cached StateFlow snapshot of that source, which exists only after the startup
 * coroutine has run.
 */
package com.amazon.firelauncher.consumercontextv2

import android.util.Log
import com.amazon.firecard.consumerapi.model.v2.CardConsumer
import com.amazon.firecard.deviceclient.consumers.CardConsumerProvider
import com.amazon.firecard.deviceclient.consumers.CardConsumerState
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The scope owns both the combining coroutine and the eager stateIn sharing, so cancelling it
 * stops all updates. The dispatcher only chooses where the startup coroutine runs.
 */
class DefaultContextRepository(
        scope: CoroutineScope,
        private val accountContextProvider: ConsumerContextProvider<AccountContext>,
        private val deviceContextProvider: ConsumerContextProvider<DeviceContext>,
        private val localeContextProvider: ConsumerContextProvider<LocaleContext>,
        private val recencyContextProvider: ConsumerContextProvider<RecencyContext>,
        private val adsContextProvider: ConsumerContextProvider<AdsContext>,
        private val settingsContextProvider: ConsumerContextProvider<SettingsContext>,
        private val parentalControlContext: ConsumerContextProvider<ParentalControlContext>,
        private val alexaContextProvider: ConsumerContextProvider<AlexaContext>,
        private val localContextSource: LocalContextSource,
        dispatcher: CoroutineDispatcher = Dispatchers.Default
) : ConsumerContextRepository, CardConsumerProvider {

    companion object {
        private val TAG = FireLog.getTag(DefaultContextRepository::class.java)
    }

    /**
     * Assigned inside the launched coroutine rather than at construction, so every reader must
     * check isInitialized first.
     */
    private lateinit var contextStateFlow: StateFlow<ContextState<ConsumerContext>>

    init {
        scope.launch(dispatcher) {
            // This must be assigned before the combine below, because collect suspends this
            // coroutine while the combined flow runs. A line placed after it would not run until
            // then. Eagerly starts sharing at once, and readers see the placeholder Loading set
            // until the local source first emits.
            contextStateFlow = context.stateIn(
                    scope,
                    SharingStarted.Eagerly,
                    ContextState.Loading(setOf("NONE_LOADED"))
            )
            // Merge every provider's state into one consumer context and publish it to the local source.
            combine(
                    accountContextProvider.context,
                    deviceContextProvider.context,
                    localeContextProvider.context,
                    recencyContextProvider.context,
                    adsContextProvider.context,
                    settingsContextProvider.context,
                    parentalControlContext.context,
                    alexaContextProvider.context
            ) { states ->
                val account = states[0] as ContextState<AccountContext>
                // The array follows the argument order of combine above, so index 1 holds the
                // device provider's state. Reordering either list without the other breaks these
                // casts.
                val device = states[1] as ContextState<DeviceContext>
                val locale = states[2] as ContextState<LocaleContext>
                val recencyState = states[3] as ContextState<RecencyContext>
                val adsState = states[4] as ContextState<AdsContext>
                val settingsState = states[5] as ContextState<SettingsContext>
                val parentalControlState = states[6] as ContextState<ParentalControlContext>
                val alexa = states[7] as ContextState<AlexaContext>
                // This is the union of the missing fields of every provider that is still loading.
                // For example, Loading({"a"}) and Loading({"b","a"}) give {"a","b"}. When all
                // eight are Loaded, the set is empty.
                val missingFields = listOf(
                        account,
                        device,
                        locale,
                        recencyState,
                        adsState,
                        settingsState,
                        parentalControlState,
                        alexa
                )
                        .filterIsInstance<ContextState.Loading<*>>()
                        .flatMap { loading ->
                            loading.missingFields.also {
                                // Sanity check: We should only be here if at least 1 context is loading.
                                if (it.isEmpty()) {
                                    RuntimeUtils.wtfOrDie(TAG, "A loading context must have at least one missing field: $loading")
                                }
                            }
                        }
                        .toSet()
                getConsumerContext(account, device, locale, recencyState, adsState, settingsState, parentalControlState, alexa, missingFields)
            }
                    .collect {
                        // Both context and the contextStateFlow snapshot read the local source, so
                        // they see a merged result only after this update reaches it.
                        localContextSource.updateContext(it)
                    }
        }
    }

    internal fun getConsumerContext(
            account: ContextState<AccountContext>,
            device: ContextState<DeviceContext>,
            locale: ContextState<LocaleContext>,
            recencyState: ContextState<RecencyContext>,
            adsState: ContextState<AdsContext>,
            settingsState: ContextState<SettingsContext>,
            parentalControlState: ContextState<ParentalControlContext>,
            alexa: ContextState<AlexaContext>,
            missingFields: Set<String>
    ): ContextState<ConsumerContext> {
        // A ConsumerContext is built only when all eight checks pass, and the smart casts from
        // these checks allow each .context to be read below. Any other combination returns Loading
        // with the caller's set, so a result never mixes loaded and missing parts.
        return if (account is ContextState.Loaded
                && device is ContextState.Loaded
                && locale is ContextState.Loaded
                && recencyState is ContextState.Loaded
                && adsState is ContextState.Loaded
                && settingsState is ContextState.Loaded
                && parentalControlState is ContextState.Loaded
                && alexa is ContextState.Loaded) {
            ContextState.Loaded(
                    ConsumerContext(
                            account.context,
                            device.context,
                            locale.context,
                            recencyState.context,
                            adsState.context,
                            settingsState.context,
                            parentalControlState.context,
                            alexa.context
                    )
            )
        } else {
            ContextState.Loading(missingFields)
        }
    }

    /**
     * Served from the local source rather than straight from the providers, so collectors see
     * whatever that source holds.
     */
    override val context: Flow<ContextState<ConsumerContext>>
        get() = localContextSource.context

    override fun getCardConsumerState(): CardConsumerState {
        // Still false if this is called before the startup coroutine reaches stateIn, such as
        // right after construction.
        if (!::contextStateFlow.isInitialized) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Context is not initialized, returning loading state")
            }
            return CardConsumerState.Loading
        }
        return when (val currentContextState = contextStateFlow.value) {
            is ContextState.Loading -> {
                CardConsumerState.Loading
            }
            is ContextState.Loaded -> {
                val cardConsumer = ConsumerContextUtils.getCardConsumer(currentContextState.context)
                // A loaded context without a card consumer is reported as Unregistered, which is
                // kept apart from Loading.
                if (cardConsumer != null) CardConsumerState.Registered(cardConsumer) else CardConsumerState.Unregistered
            }
        }
    }

    /**
     * Returns null in three cases that cannot be told apart: not yet initialized, still loading,
     * or loaded without a card consumer. getCardConsumerState separates them.
     */
    fun getCardConsumerContext(): CardConsumer? {
        if (!::contextStateFlow.isInitialized) {
            return null
        }
        return when (val currentContextState = contextStateFlow.value) {
            is ContextState.Loading -> null
            is ContextState.Loaded -> ConsumerContextUtils.getCardConsumer(currentContextState.context)
        }
    }
}

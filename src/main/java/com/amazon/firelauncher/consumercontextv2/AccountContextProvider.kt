/*
 * Publishes the current account context as a state flow fed from a MapCache. It starts in Loading,
 * then on the given dispatcher reads the cache once, emits Loaded, and only afterwards registers a
 * change listener. Each cache change launches another coroutine that rebuilds the context and
 * overwrites the value.
 */
package com.amazon.firelauncher.consumercontextv2

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.services.MapCache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class AccountContextProvider(
    mapCache: MapCache,
    scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConsumerContextProvider<AccountContext> {

    /**
     * The Loading state names the three account keys whose values are not yet known.
     */
    private val contextFlow = MutableStateFlow<ContextState<AccountContext>>(
        ContextState.Loading(
            setOf(
                AccountContext.ACCOUNT_ID_KEY,
                AccountContext.COUNTRY_OF_RESIDENCE_KEY,
                AccountContext.PREFERRED_MARKETPLACE_KEY
            )
        )
    )

    internal val changeListener = MapCache.ChangeListener { newCache ->
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "mapCache changed")
            }
            updateContext(newCache)
        }
    }

    init {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "init context")
            }
            updateContext(mapCache)

            mapCache.registerListener(changeListener)
        }
    }

    /**
     * A null account ID gives Unregistered without reading country or marketplace; otherwise those
     * two are read and wrapped as Registered.
     */
    private fun updateContext(mapCache: MapCache) {
        val accountId = mapCache.getAccountId()
        val context = if (accountId != null) {
            val cor = mapCache.getCor()
            val pfm = mapCache.getPfm()
            AccountContext.Registered(accountId, cor, pfm)
        } else {
            AccountContext.Unregistered
        }
        contextFlow.value = ContextState.Loaded(context)
    }

    /**
     * Exposes a read-only view, so collectors see the latest state but cannot set it.
     */
    override val context: Flow<ContextState<AccountContext>> get() {
        return contextFlow.asStateFlow()
    }

    companion object {
        private val TAG: String = FireLog.getTag(AccountContextProvider::class.java)
    }
}

/*
 * Fetches search cards for a target from one of two remote sources and writes each outcome into a
 * local store that readers observe. searchCards runs on the IO dispatcher and picks either a
 * remote source or a debug-forced result. It maps the cloud cards to launcher cards, computes an
 * expiry time from the caching policy, and stores either a Present or an Error entry, returning
 * whether the fetch succeeded. The other public methods delegate straight to the local source, so
 * reads only see what an earlier searchCards or updateTargetSearchCards call stored. The class
 * keeps no state besides the three injected sources.
 */
package com.amazon.firelauncher.target.data.repository

import android.util.Log
import com.amazon.firecard.consumer.util.TimeProvider
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.target.data.database.LocalSearchCardSource
import com.amazon.firelauncher.target.data.database.TargetSearchCards
import com.amazon.firelauncher.target.data.database.utils.CardTypeTransformer
import com.amazon.firelauncher.target.data.network.RemoteSearchCardSource
import com.amazon.firelauncher.target.data.network.SearchCardResult
import com.amazon.firelauncher.target.data.repository.entity.SearchCardData
import com.amazon.firelauncher.ui.FilterInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of the search repository.
 *
 * TCP is used only if the apk is internal or debuggable and search TCP cards are
 * enabled with BuildTypeBasedDebugSettings; otherwise FCS is used.
 */
class DefaultSearchCardRepository(
    private val fcsSearchCardSource: RemoteSearchCardSource,
    private val localSearchCardSource: LocalSearchCardSource,
    private val tcpSearchCardSource: RemoteSearchCardSource
) : SearchCardRepository {

    /**
     * Builds the invalidation contexts stored with a cached result by adding the device's last
     * sync time and, for a registered account, its account id to the server-supplied map. Map plus
     * lets the right side win on duplicate keys, so {"ACCOUNT_ID":"a","X":"1"} +
     * {"LAST_DEVICE_SYNC_TIME":"5","ACCOUNT_ID":"b"} keeps X=1 and yields ACCOUNT_ID=b. With a
     * null server map, only the added entries are returned.
     */
    private fun populateAdditionalContext(
        newInvalidationContexts: Map<String, String>?,
        newContext: ConsumerContext
    ): Map<String, String> {
        val key = "LAST_DEVICE_SYNC_TIME"
        val additionalContext = mutableMapOf(
            key to newContext.deviceContext.lastDeviceSyncTime.toString()
        )
        val accountContext = newContext.accountContext
        // Only a Registered account carries an id; any other account context stores the sync time
        // alone.
        if (accountContext is AccountContext.Registered) {
            // Store Account Id
            val accountIdKey = "ACCOUNT_ID"
            additionalContext[accountIdKey] = accountContext.accountId
        }
        return newInvalidationContexts?.let { it + additionalContext } ?: additionalContext
    }

    /**
     * Fetches on the IO dispatcher and returns true only when a Present entry was stored, or false
     * when an Error entry was stored instead; the cards themselves reach callers through the local
     * source, not through the return value.
     */
    override suspend fun searchCards(targetId: String, trigger: String, context: ConsumerContext,
                                     selectedFilters: Set<FilterInfo>,
                                     tokenFutureAttribute: MapAccess.FutureAttribute<String>?,
                                     refreshId: String?): Boolean = withContext(Dispatchers.IO) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "searchCards initialized")
        }

        // Internal or debuggable builds with the TCP setting enabled return early from inside this
        // branch. Every other path yields a SearchCardResult from the FCS source or a debug
        // override, which the shared handling below stores.
        val cardSource = when {
            RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()  -> {
                if (BuildTypeBasedDebugSettings.getInstance().enableSearchTcpCards()) {
                    // The debug overrides are checked first and in this order, so forcing failure
                    // wins over forcing an empty list. Both depend on isDebuggable alone, so an
                    // internal but non-debuggable build still reaches the TCP source.
                    val testSearchResult = when {
                        forceSearchCardsToFail() -> {
                            SearchCardResult.Failure("SearchCards are forced to fail")
                        }
                        forceSearchCardsToReturnEmptyList() -> {
                            SearchCardResult.Succeed(listOf(), null)
                        }
                        else -> {
                            tcpSearchCardSource.searchCards(targetId, trigger, context, selectedFilters, tokenFutureAttribute)
                        }
                    }
                    // TCP results are stored without the additional context
                    return@withContext when (testSearchResult) {
                        is SearchCardResult.Succeed -> {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "SearchCards from TCP succeeded, got ${testSearchResult.cards.size} cards")
                            }
                            val cloudCards = testSearchResult.cards.map { CardTypeTransformer.cloudCardToLauncherCloudCard(it) }
                            val searchCardData = SearchCardData(cloudCards, refreshId)
                            val expiryTime = testSearchResult.cachingPolicy?.let {
                                TimeProvider.getCurrentTimeMillis() + it.ttl().toLong()
                            }
                            val invalidationContexts = testSearchResult.cachingPolicy?.invalidationContexts()
                            localSearchCardSource.updateTargetSearchCardsIfNeeded(
                                TargetSearchCards.Present(
                                    targetId,
                                    selectedFilters,
                                    searchCardData,
                                    expiryTime,
                                    invalidationContexts
                                )
                            )
                            true
                        }
                        is SearchCardResult.Failure -> {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "SearchCards from TCP failed due to ${testSearchResult.error}")
                            }
                            // The failure is stored as an Error entry keyed by target and filter
                            // set.
                            localSearchCardSource.updateTargetSearchCardsIfNeeded(
                                TargetSearchCards.Error(targetId, selectedFilters, testSearchResult.error)
                            )
                            false
                        }
                    }
                } else {
                    // Without the TCP setting, internal or debuggable builds make the same
                    // override-then-FCS choice as release builds, and FCS also receives refreshId.
                    when {
                        forceSearchCardsToFail() -> {
                            SearchCardResult.Failure("SearchCards are forced to fail")
                        }
                        forceSearchCardsToReturnEmptyList() -> {
                            SearchCardResult.Succeed(listOf(), null)
                        }
                        else -> {
                            fcsSearchCardSource.searchCards(targetId, trigger, context, selectedFilters, tokenFutureAttribute, refreshId)
                        }
                    }
                }

            }
            else -> {
                when {
                    forceSearchCardsToFail() -> {
                        SearchCardResult.Failure("SearchCards are forced to fail")
                    }
                    forceSearchCardsToReturnEmptyList() -> {
                        SearchCardResult.Succeed(listOf(), null)
                    }
                    else -> {
                        fcsSearchCardSource.searchCards(targetId, trigger, context, selectedFilters, tokenFutureAttribute, refreshId)
                    }
                }
            }
        }
        // Shared storage for FCS and forced results: a success is mapped to launcher cards and
        // cached with the extra invalidation context, while a failure is stored as an Error that
        // carries refreshId.
        return@withContext when (cardSource) {
            is SearchCardResult.Succeed -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "search card succeeded with ${cardSource.cards.size} cards")
                }
                // Each cloud card is converted one to one, so an empty list from
                // forceSearchCardsToReturnEmptyList still stores a Present entry with no cards.
                val cloudCards = cardSource.cards.map { CardTypeTransformer.cloudCardToLauncherCloudCard(it) }
                val searchCardData = SearchCardData(cloudCards, refreshId)
                // Expiry is the current clock reading plus the policy's ttl, for example 1000 +
                // 60000 = 61000. Without a caching policy, both expiry and the server invalidation
                // contexts stay null.
                val expiryTime = cardSource.cachingPolicy?.let {
                    TimeProvider.getCurrentTimeMillis() + it.ttl().toLong()
                }
                val invalidationContexts = cardSource.cachingPolicy?.invalidationContexts()
                // Unlike the TCP path, the stored contexts gain the sync time and account id, so
                // the entry records the device and account state at fetch time.
                val invalidationContextsWithLastDeviceSyncTime = populateAdditionalContext(invalidationContexts, context)
                localSearchCardSource.updateTargetSearchCardsIfNeeded(
                    TargetSearchCards.Present(
                        targetId,
                        selectedFilters,
                        searchCardData,
                        expiryTime,
                        invalidationContextsWithLastDeviceSyncTime
                    )
                )
                true
            }
            is SearchCardResult.Failure -> {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "search card fails due to ${cardSource.error}")
                }
                localSearchCardSource.updateTargetSearchCardsIfNeeded(
                    TargetSearchCards.Error(targetId, selectedFilters, cardSource.error, refreshId)
                )
                false
            }
        }
    }

    /**
     * Writes an already built Present entry through the same update call that searchCards uses.
     */
    override fun updateTargetSearchCards(targetSearchCards: TargetSearchCards.Present) {
        localSearchCardSource.updateTargetSearchCardsIfNeeded(targetSearchCards)
    }

    override fun getTargetSearchCards(targetId: String): Flow<SearchCardData> {
        return localSearchCardSource.getSearchCardsForTarget(targetId)
    }

    /**
     * Reads the stored entry for one filter set synchronously and passes shouldReport = true to
     * the local source; the Flow overload above instead streams card data for the whole target.
     */
    override fun getTargetSearchCards(targetId: String, selectedFilters: Set<FilterInfo>): TargetSearchCards {
        return localSearchCardSource.getSearchCards(targetId = targetId, filterSelections = selectedFilters,
                shouldReport = true)
    }

    override fun removeAllSearchCards() {
        localSearchCardSource.removeAllSearchCards()
    }

    /**
     * Both debug overrides require a debuggable build and are read from the settings on each call,
     * so toggling them takes effect on the next searchCards.
     */
    private fun forceSearchCardsToFail(): Boolean {
        return RuntimeUtils.isDebuggable() && BuildTypeBasedDebugSettings.getInstance().forceSearchCardsToFail()
    }

    private fun forceSearchCardsToReturnEmptyList(): Boolean {
        return RuntimeUtils.isDebuggable() && BuildTypeBasedDebugSettings.getInstance().forceSearchCardsToReturnEmptyList()
    }

    companion object {
        private val TAG = FireLog.getTag(DefaultSearchCardRepository::class.java)
    }
}

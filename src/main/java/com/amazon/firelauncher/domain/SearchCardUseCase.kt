/*
 * Decides whether a target's search cards must be fetched again and reports each stage as a cold
 * flow of SearchCardState. Started comes first through onStart, and unregistered accounts are then
 * skipped. For registered accounts the cached cards are checked for validity. Valid cards are
 * skipped and stamped with the refresh id. A miss, a read error or an invalid cache emits
 * Triggered, fetches an access token, calls the repository search and ends with Completed.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.target.data.database.TargetSearchCards
import com.amazon.firelauncher.target.data.database.utils.ValidityCheckUtils
import com.amazon.firelauncher.target.data.repository.SearchCardRepository
import com.amazon.firelauncher.ui.FilterInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

class SearchCardUseCase(
    private val repo: SearchCardRepository,
    private val getMapAccessTokenUseCase: GetMapAccessTokenUseCase,
    private val validityCheckUtils: ValidityCheckUtils = ValidityCheckUtils(),
) {
    companion object {
        private val TAG = FireLog.getTag(SearchCardUseCase::class.java)
    }

    /**
     * Nothing runs until the returned flow is collected, and each collection repeats the whole
     * check. The refreshId goes to the remote search, or is written onto cached cards that are
     * still valid.
     */
    operator fun invoke(
        targetId: String,
        trigger: String,
        context: ConsumerContext,
        selectedFilters: Set<FilterInfo>,
        refreshId: String? = null,
    ): Flow<SearchCardState> = flow {
        val accountContext = context.accountContext
        if (accountContext is AccountContext.Unregistered) {
            if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "skip search due to User unregistered") }
            emit(SearchCardState.Skipped("User unregistered"))
        } else if (accountContext is AccountContext.Registered) {
            val targetSearchCards = repo.getTargetSearchCards(targetId, selectedFilters)

            // A null reason means the cached cards are still valid
            val reason = when (targetSearchCards) {
                is TargetSearchCards.Present -> {
                    val result = validityCheckUtils.checkValidity(
                        targetSearchCards.expiry,
                        targetSearchCards.invalidationContext,
                        targetSearchCards.targetId,
                        context,
                    )
                    if (result.isValid) {
                        null
                    } else {
                        result.reason
                    }
                }
                is TargetSearchCards.None -> "cache miss"
                is TargetSearchCards.Error -> "search cards failure"
            }

            if (reason == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "skip search due to cached search cards are still valid") }
                emit(value = SearchCardState.Skipped("cached search cards are still valid"))
                // A null reason only comes from a valid Present cache, but the type check is still
                // needed to reach its data. The cached entry is rewritten with the new refreshId,
                // which may set it to null.
                if (targetSearchCards is TargetSearchCards.Present) {
                    repo.updateTargetSearchCards(
                        targetSearchCards.copy(
                            data = targetSearchCards.data.copy(refreshId = refreshId),
                        )
                    )
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "call remote search card source to get new cards due to $reason") }
                emit(value = SearchCardState.Triggered)
                // The cast holds because this branch sits under the Registered check. The token is
                // fetched only when a remote search is needed.
                val accessToken = getMapAccessTokenUseCase((context.accountContext as AccountContext.Registered).accountId)
                val searchSuccess = repo.searchCards(
                    targetId,
                    trigger,
                    context,
                    selectedFilters,
                    accessToken,
                    refreshId
                )
                // A false result from the repository is reported as Completed(false), not as an
                // error.
                if (!searchSuccess) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "search card failed") }
                    emit(value = SearchCardState.Completed(false))
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "search card succeeded") }
                    emit(value = SearchCardState.Completed(true))
                }
            }
        }
    }.onStart {
        // This runs before the flow body, so collectors see Started before any Skipped, Triggered
        // or Completed.
        emit(SearchCardState.Started)
    }
}

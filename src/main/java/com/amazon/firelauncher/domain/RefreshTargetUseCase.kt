/*
 * Decides which targets and cards of a refresh request are stale and runs one refresh through
 * TargetRepository, reporting progress as a Flow of RefreshState. When collected, it emits Started
 * and then, for a registered account, checks stored target candidates. It then checks the cards of
 * only those targets that passed, collecting RefreshObjects to send and a RefreshTargetInfo per
 * target. If nothing was collected it emits Skipped; otherwise it emits Triggered, fetches a MAP
 * access token, calls the repository refresh and emits Complete with its result. Unregistered
 * accounts end in Skipped without touching the repository.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.target.data.database.utils.TestRefreshCheckUtils
import com.amazon.firelauncher.target.data.database.utils.ValidityCheckUtils
import com.amazon.firelauncher.target.data.repository.TargetRepository
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import com.amazon.firelauncher.target.data.repository.entity.RefreshMetadata
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject
import com.amazon.firelauncher.templatedatasources.CardKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

/**
 * Refreshes the targets of a [RefreshTargetUseCaseInput] for its context.
 *
 * - Targets and Cards are checked for validity based on their expiry and invalidation context.
 * - If none of them are invalid, skip refresh
 * - Cards are only checked for targets that are themselves valid.
 * The input's refreshId is sent with the refresh call in [RefreshMetadata].
 */
class RefreshTargetUseCase(
    private val repo: TargetRepository,
    private val getMapAccessTokenUseCase: GetMapAccessTokenUseCase,
    private val validityCheckUtils: ValidityCheckUtils = ValidityCheckUtils()
){

    /**
     * Builds a cold flow, so no repository work runs until it is collected, and each collection
     * repeats the whole check and refresh. Values arrive in order: Started, then either Skipped,
     * or Triggered followed by Complete.
     */
    operator fun invoke(input : RefreshTargetUseCaseInput) : Flow<RefreshState>{
        return flow {
            when (input.context.accountContext) {
                is AccountContext.Registered -> {
                    // Stored refresh state for the requested targets; an empty result sends every
                    // input target to refresh instead of checking validity.
                    val refreshTargetCandidates = repo.getTargetRefreshCandidates(input.targets)

                    // Per-target outcome reported in Triggered and Complete, while refreshObjects
                    // is what actually goes to the repository, and its emptiness alone decides
                    // whether a refresh happens.
                    val refreshTargetInfos = mutableSetOf<RefreshTargetInfo>()
                    val refreshObjects = mutableListOf<RefreshObject>()

                    // Carries the input refreshId; its targetInfos map is filled only for targets
                    // refreshed from the candidate loop, so on the all-targets path it is sent
                    // with no entries.
                    val refreshMetadata = RefreshMetadata(input.refreshId)

                    // if refresh list is empty, simply refresh everything
                    if (refreshTargetCandidates.isEmpty()) {
                        // With no stored candidates there is no expiry to compare against, so
                        // every input target is refreshed with TRIGGER_NO_REFRESH_CANDIDATES as
                        // its reason; an empty input target list still ends in Skipped.
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(
                                TAG,
                                "Refreshing all the targets because of RefreshTargetCandidates being Empty"
                            )
                        }
                        refreshObjects.addAll(
                            input.targets.map {
                                RefreshObject.Target(it, TRIGGER_NO_REFRESH_CANDIDATES)
                            }
                        )

                        refreshTargetInfos.addAll(
                            input.targets.map { RefreshTargetInfo(it) }
                        )
                    } else {
                        // Targets that passed their own check; only these are queried for cards,
                        // and any whose cards fail are removed again below.
                        val validTargetIds = mutableListOf<String>()

                        refreshTargetCandidates.forEach { candidate ->
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Check validity for the target: ${candidate.targetId}")
                            }
                            val validity =
                                validityCheckUtils.checkValidity(
                                    candidate.expiry,
                                    candidate.invalidationContext,
                                    candidate.targetId,
                                    input.context
                                )

                            // A target is refreshed when it is invalid, or when it is valid but
                            // shouldRefresh allows a retry. Example: valid with retryCount 1
                            // refreshes as PROVIDER_FAILURE_RETRY keeping count 1; invalid with
                            // retryCount 1 refreshes with the validity reason and count 0; valid
                            // with retryCount 2 counts as valid.
                            if (!validity.isValid || shouldRefresh(candidate.retryCount)) {
                                // An invalid target starts a fresh refresh, so its retry count is
                                // reset to 0, while a retried valid target keeps its stored count.
                                val retryCount =
                                    when (validity.isValid) {
                                        true -> candidate.retryCount
                                        false -> 0
                                    }

                                val reason =
                                    when (validity.isValid) {
                                        true -> PROVIDER_FAILURE_RETRY
                                        false -> validity.reason
                                    }

                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(
                                        TAG,
                                        "TargetCandidate ${candidate.targetId} is invalid, reason: ${validity.reason} retryCount is ${candidate.retryCount}"
                                    )
                                }

                                refreshObjects.add(
                                    RefreshObject.Target(
                                        candidate.targetId,
                                        reason
                                    )
                                )

                                refreshTargetInfos.add(RefreshTargetInfo(candidate.targetId))

                                // Records the chosen retry count under this target id in the
                                // metadata sent with the refresh call.
                                val refreshTargetInfo =
                                    RefreshMetadata.TargetInfo(
                                        retryCount = retryCount
                                    )
                                refreshMetadata.targetInfos[candidate.targetId] = refreshTargetInfo
                            } else {
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(
                                        TAG,
                                        "TargetCandidate ${candidate.targetId} is valid retryCount is ${candidate.retryCount}"
                                    )
                                }
                                // Not refreshed itself, but its cards are checked in the next
                                // pass.
                                validTargetIds.add(candidate.targetId)
                            }
                        }

                        // Only cards of targets that passed their own check are fetched; cards of
                        // targets already being refreshed are never checked.
                        val refreshCardCandidates =
                            repo.getCardRefreshCandidates(validTargetIds)

                        // Grouping by targetId lets each target count its own invalid cards; a
                        // valid target with no card candidates has no group and stays in
                        // validTargetIds.
                        val cardStates =
                            refreshCardCandidates.groupBy(RefreshCandidate.Card::targetId)

                        cardStates.forEach entry@{ targetId, cards ->
                            var invalidCardsCount = 0
                            cards.forEach { card ->
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(TAG, "Check validity for the card: ${card.cardId}")
                                }
                                val validity =
                                    validityCheckUtils.checkValidity(
                                        card.expiry,
                                        card.invalidationContext,
                                        card.targetId,
                                        input.context
                                    )
                                if (!validity.isValid) {
                                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                                        FireLog.i(
                                            TAG,
                                            "CardCandidate $card is invalid, reason: ${validity.reason}"
                                        )
                                    }
                                    // Each invalid card is refreshed on its own, keyed by producer
                                    // and card id, and its target is not added as a RefreshObject.
                                    refreshObjects.add(
                                        RefreshObject.Card(
                                            CardKey.Builder()
                                                .withProducerId(card.producerId)
                                                .withCardId(card.cardId)
                                                .build(),
                                            card.targetId,
                                            validity.reason
                                        )
                                    )
                                    invalidCardsCount++
                                } else {
                                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                                        FireLog.i(TAG, "CardCandidate $card is valid")
                                    }
                                }
                            }
                            // A valid target with at least one invalid card is reported as not
                            // fully valid together with that count, for example two expired cards
                            // out of five gives a count of 2.
                            if (invalidCardsCount > 0) {
                                refreshTargetInfos.add(RefreshTargetInfo(targetId, false, invalidCardsCount))
                                // This target was valid, but some of its cards were not; take it out of
                                // the valid list
                                validTargetIds.remove(targetId)
                            }
                        }

                        // What remains are targets that passed and whose fetched cards all passed,
                        // reported with the valid flag set.
                        validTargetIds.forEach {
                            // add the remaining valid targets to the target infos
                            refreshTargetInfos.add(RefreshTargetInfo(it, true))
                        }
                    }

                    // nothing is invalid
                    if (refreshObjects.isEmpty()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(
                                TAG,
                                "All targets and cards are valid, do not trigger refresh"
                            )
                        }
                        // Skipped lists every input target, not only those that had candidates.
                        emit(
                            RefreshState.Skipped(
                                "All targets and cards are valid",
                                input.targets.toSet()
                            )
                        )
                        // Ends the flow here, so no token is fetched and the repository refresh is
                        // not called.
                        return@flow
                    } else {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(
                                TAG,
                                "Triggering a refresh for $refreshObjects"
                            )
                        }
                        // Emitted before the token fetch and refresh call, so collectors learn the
                        // affected targets while the refresh is still running.
                        emit(
                            RefreshState.Triggered(
                                refreshTargetInfos.toSet()
                            )
                        )

                        // The enclosing when branch already matched Registered, so the account id
                        // for the MAP access token is read from that type.
                        val mapAccessToken =
                            getMapAccessTokenUseCase(
                                (input.context.accountContext as AccountContext.Registered).accountId
                            )

                        // if any refresh objects are present, trigger a refresh
                        val refreshSuccess = repo.refresh(
                            input.context,
                            refreshObjects,
                            refreshMetadata,
                            mapAccessToken
                        )

                        // Complete carries the repository's success flag and the same target infos
                        // already sent in Triggered.
                        emit(
                            RefreshState.Complete(
                                refreshSuccess,
                                refreshTargetInfos.toSet()
                            )
                        )

                        // Runs only after Complete has been emitted and only when test refresh is
                        // enabled, passing the full input target list.
                        if (TestRefreshCheckUtils.isTestRefreshEnabled()) {
                            TestRefreshCheckUtils.refreshCompleteCallback(input.targets)
                        }
                    }
                }
                is AccountContext.Unregistered -> {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "Account is Unregistered, Nothing to refresh"
                        )
                    }
                    // No candidate lookup, token fetch or refresh happens for an unregistered
                    // account; all input targets are reported as skipped.
                    emit(RefreshState.Skipped("Context not available", input.targets.toSet()))
                }
            }
        }.onStart {
            // Prepended to every collection, so Started is the first value in both account
            // branches.
            emit(RefreshState.Started)
        }
    }

    companion object {
        private val TAG: String = FireLog.getTag(RefreshTargetUseCase::class.java)

        /**
         * Reason attached to each target when no stored candidates exist.
         */
        const val TRIGGER_NO_REFRESH_CANDIDATES = "NoRefreshCandidates"
        /**
         * Reason sent for a valid target that is refreshed again because shouldRefresh allowed a
         * retry.
         */
        const val PROVIDER_FAILURE_RETRY = "PROVIDER_FAILURE_RETRY"
        /**
         * True only for a count of 1 or any negative count: 0 fails the first check and 2 or more
         * fail the second.
         */
        fun shouldRefresh(retryCount: Int) = retryCount != 0 && retryCount <= 1

    }
}

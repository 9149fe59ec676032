/*
 * Turns a target stream from the repository into a Result that says whether the target's cards can
 * be shown, were filtered out, or failed. invoke builds the filter list once per call, then
 * combines the repository flow with the restriction observer so each emission from either one
 * re-runs filterAndConvert. filterAndConvert drops cards with the filters' predicates and collects
 * the reasons in a comparator-ordered set. It then runs the target data processors and adds
 * reasons from the settings and device context. Finally it picks Present, Filtered or Error from
 * the reasons, the cloud-card count, the retry count and a minimum card count.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.domain.filter.FilterProvider
import com.amazon.firelauncher.domain.filter.Reason
import com.amazon.firelauncher.domain.targetdataprocessor.TargetDataProcessor
import com.amazon.firelauncher.target.data.repository.GetTargetResult
import com.amazon.firelauncher.target.data.repository.TargetRepository
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTarget
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.ui.FilterSelection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import java.util.TreeSet

class GetTargetUseCase(
    private val targetRepo: TargetRepository,
    private val generateFiltersUseCase: GenerateFiltersUseCase,
    private val corPfmRestrictionObserver: CorPfmRestrictionObserver,
    private val filterOrderComparator: FilterOrderComparator,
) {
    /**
     * The filters are generated once here and reused for every emission, so a change in
     * consumerContext after this call is not seen by the filters.
     */
    operator fun invoke(
        targetId: String,
        filterProviders: Set<FilterProvider>,
        targetDataProcessors: Set<TargetDataProcessor>,
        consumerContext: ConsumerContext,
        minimalTabCardNumber: Int = 0,
        selection: FilterSelection? = null,
    ): Flow<Result> {
        // This is true only when a selection exists and its generative filter list is non-empty; a
        // null selection gives false.
        val hasGenerativeSelection = selection?.generativeFilters?.isNotEmpty() == true
        val filters = generateFiltersUseCase(defaultFilterProviders = filterProviders,
                                             consumerContext = consumerContext,
                                             selection = selection)
        // combine emits again whenever either flow emits. The restriction value itself is ignored,
        // so its only effect is to make the latest repository result be filtered again.
        return combine(
            targetRepo.getTarget(targetId, filters, hasGenerativeSelection),
            corPfmRestrictionObserver.observe()
        ) { result, _ ->
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "TargetRepo return ${result.javaClass} for $targetId, hasGenerativeFilterSelection: $hasGenerativeSelection")
            }
            when (result) {
                is GetTargetResult.None -> Result.None(targetId = targetId, isSearchFilterResult = hasGenerativeSelection)
                is GetTargetResult.Result -> if (result.errorReason != null) {
                    Result.Error(launcherTarget = result.launcherTarget, reason = result.errorReason)
                } else {
                    // With a generative selection the minimum is forced to 1, whatever
                    // minimalTabCardNumber is.
                    filterAndConvert(target = result.launcherTarget,
                                     context = consumerContext,
                                     filters = filters,
                                     targetDataProcessors = targetDataProcessors,
                                     minimalCardCount = if (hasGenerativeSelection) 1 else minimalTabCardNumber,
                                     hasGenerativeFilterSelection = hasGenerativeSelection)
                }
            }
        }
    }

    internal fun filterAndConvert(
        target: LauncherTarget,
        context: ConsumerContext,
        filters: List<Filter>,
        targetDataProcessors: Set<TargetDataProcessor>,
        minimalCardCount: Int,
        hasGenerativeFilterSelection: Boolean,
    ): Result {
        val targetId: String = target.targetData.targetId

        // The set is ordered by the comparator, so duplicate reasons collapse and first() later
        // gives the reason the comparator ranks lowest.
        val reasons: TreeSet<Reason> = TreeSet<Reason>(filterOrderComparator)

        val filteredCards: MutableList<LauncherCard> = arrayListOf()

        target.cards.forEach { card ->

            var shouldAllowCard = true
            // A card is rejected by the first predicate that refuses it, and only that filter's
            // reasons are recorded. A filter with no predicates leaves shouldAllowCard true, and
            // an empty filter list keeps every card.
            label@ for (filter in filters) {
                shouldAllowCard = true
                for (predicate in filter.filters) {
                    shouldAllowCard = predicate.shouldAllow(card)
                    if (!shouldAllowCard) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Card ${card.uniqueId} in target ${targetId} is filtered out by ${predicate}")
                        }
                        break
                    }
                }
                if (!shouldAllowCard) {
                    reasons.addAll(filter.reason)
                    break@label
                }
            }

            if (shouldAllowCard) {
                filteredCards.add(card)
            }
        }

        // Processors run in the set's iteration order, and each one receives the previous one's
        // output. An empty set leaves the original target data unchanged.
        val modifiedTargetData = targetDataProcessors.fold(target.targetData) { targetData, processor ->
            processor.processTargetData(context, targetData)
        }
        val filteredTarget: LauncherTarget = LauncherTarget(modifiedTargetData, filteredCards)

        val recommendationEnabled: Boolean = context.settingsContext.isRecommendationEnabled
        // These two reasons are added even when no card was filtered. So recommendations being
        // disabled, or no Wi-Fi, makes every path below return Filtered instead of Present.
        if (reasons.contains(Reason.RECOMMENDATION_DISABLED).not() && !recommendationEnabled) {
            reasons.add(Reason.RECOMMENDATION_DISABLED)
        }

        val isWifiConnected: Boolean = context.deviceContext.isWifiConnected
        if (reasons.contains(Reason.OFFLINE_ONLY).not() && isWifiConnected.not()) {
            reasons.add(Reason.OFFLINE_ONLY)
        }

        if (targetId == "FOR_YOU_WATCH" && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "[$targetId] reasons: $reasons after applying card filters")
        }

        // When a generative tab filter is selected, return Filtered(NO_CONTENT_WITH_TAB_FILTER)
        // if fewer non-fyl cards than the minimal tab card number remain
        if (hasGenerativeFilterSelection) {
            // Cards from this producer are counted separately so that they do not count toward the
            // minimum.
            val cardProducerToFyl = "com.amazon.firelauncher.fyl"
            val fylCards = arrayListOf<LauncherCard>().apply {
                filteredCards.forEach { card ->
                    if (card.producerId == cardProducerToFyl) {
                        add(card)
                    }
                }
            }
            // Example: 5 kept cards with 2 from that producer and a minimum of 1 gives 3 >= 1, so
            // this is true.
            val nonFylCardsLargerThanMinimumTabCardNumber = (
                    filteredCards.size - fylCards.size >= minimalCardCount
                    )

            return when {
                !nonFylCardsLargerThanMinimumTabCardNumber -> {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "Got ${filteredCards.size} cards including ${fylCards.size} fyl cards when generative tab filter " +
                                    "is selected, return Result.Filtered with no content reason"
                        )
                    }
                    reasons.add(Reason.NO_CONTENT_WITH_TAB_FILTER)
                    // The added reason is reported only if the comparator ranks it ahead of every
                    // other reason already collected.
                    Result.Filtered(filteredTarget, reasons.first())

                }
                // Enough cards are left, but a filter, setting or connectivity reason still makes
                // the result Filtered.
                reasons.isNotEmpty() -> {
                    Result.Filtered(filteredTarget, reasons.first())
                }
                else -> {
                    Result.Present(filteredTarget)
                }
            }
        }

        // This counts kept cards that are LauncherCloudCard instances; no card gives 0.
        val numCloudCards = if (filteredCards.isEmpty()) {
            0
        } else {
            filteredCards.count { it is LauncherCloudCard }
        }

        return if (reasons.isEmpty()) {
            when {
                // A non-zero retry count or no cloud card is logged as an error. Below the minimum
                // it returns Error with PROVIDER_FAILURE, otherwise Present.
                target.targetData.retryCount != 0 || numCloudCards <= 0 -> {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error in target ${targetId}, ${filteredCards.size} cards are present")
                    }
                    when {
                        filteredCards.size < minimalCardCount -> Result.Error(reason = ErrorReason.PROVIDER_FAILURE, launcherTarget = filteredTarget)
                        else -> Result.Present(filteredTarget)
                    }
                } else -> {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "${filteredCards.size} cards are present in target $targetId")
                    }
                    when {
                        // Example: a minimum of 3, 2 cloud cards and a retry count of 0 gives
                        // Filtered with BELOW_MIN_LIMIT.
                        filteredCards.size < minimalCardCount -> Result.Filtered(reason = Reason.BELOW_MIN_LIMIT, launcherTarget = filteredTarget)
                        else -> Result.Present(filteredTarget)
                    }

                }
            }

        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "cards in $targetId are filtered out due to $reasons (original size: ${target.cards.size}, current size: ${filteredCards.size})")
            }

            // BELOW_MIN_LIMIT is only added to the set; the reported reason is still whichever one
            // the comparator puts first.
            if (filteredCards.size < minimalCardCount) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "$targetId has ${filteredCards.size} cards which is less than the minimum required of $minimalCardCount cards")
                }
                reasons.add(Reason.BELOW_MIN_LIMIT)
            }

            return Result.Filtered(launcherTarget = filteredTarget, reason = reasons.first())
        }

    }

    /**
     * None means the repository had nothing for the target, and it carries whether a generative
     * selection was active. Present, Filtered and Error carry the target after processing, except
     * that Error from the repository carries the unfiltered target.
     */
    sealed interface Result {
        data class None(val targetId: String, val isSearchFilterResult : Boolean) : Result
        data class Present(val launcherTarget: LauncherTarget) : Result
        data class Filtered(val launcherTarget: LauncherTarget, val reason: Reason) : Result
        data class Error(val launcherTarget: LauncherTarget, val reason: ErrorReason) : Result
    }

    companion object {
        /**
         * The tag is shared by all log calls, and each call is guarded by an isLoggable check for
         * its level.
         */
        private val TAG = FireLog.getTag(GetTargetUseCase::class.java)
    }
}

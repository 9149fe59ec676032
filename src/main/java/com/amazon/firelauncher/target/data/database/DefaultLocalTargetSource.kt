/*
 * Reads and writes launcher targets and their cloud cards through TargetDao, converting between
 * database rows and the launcher's repository models. Read methods return Flows whose emissions
 * are converted one at a time, and a card that fails to convert is dropped without losing the rest
 * of the list. Write methods convert incoming Target and CloudCard objects into DbTarget and
 * DbCloudCard rows, and several of them move onto Dispatchers.IO first. Each DAO call is wrapped
 * so that a SQLiteException is logged and rethrown. Every wrapper except getAvailableTargets also
 * reports a DbFailures event metric naming the operation.
 */
package com.amazon.firelauncher.target.data.database

import android.database.sqlite.SQLiteException
import android.util.Log

import com.amazon.firecard.consumer.util.TimeProvider
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule
import com.amazon.firecard.consumerapi.model.v2.IncompatibleFilterCategoryRule
import com.amazon.firecard.consumerapi.model.v2.Target
import com.amazon.firecard.deviceclient.utils.Metrics
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.target.data.database.entity.DbCloudCard
import com.amazon.firelauncher.target.data.database.entity.DbTarget
import com.amazon.firelauncher.target.data.database.entity.DbTargetRefreshIdUpdate
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.database.utils.CardTypeTransformer
import com.amazon.firelauncher.target.data.database.utils.TargetWithCards
import com.amazon.firelauncher.target.data.repository.entity.FilterType
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import com.amazon.firelauncher.target.data.repository.entity.RefreshMetadata
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategory
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategoryRule
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.withContext

/**
 * Local Target Source for launcher that retrieves data from launcher database
 */
open class DefaultLocalTargetSource(
    private val targetDao: TargetDao,
    private val metricReporter: MetricReporter
) : LocalTargetSource {
    /**
     * Holds the log tag shared by every log, wtfOrDie, warnOrDie and metric call in this class.
     */
    private companion object {
        private val TAG = FireLog.getTag(DefaultLocalTargetSource::class.java)
    }

    /**
     * Streams the cards that the DAO returns for this target and on-device producer, re-converting
     * the whole list on each database emission.
     */
    override fun getDeviceCards(
        targetId: String,
        onDeviceProducerId: String
    ): Flow<List<LauncherCloudCard>> {
        // The catch only covers exceptions thrown while the Flow is built; exceptions raised later
        // during collection go to the collector and skip the logging and metric here.
        try {
            return targetDao.getDeviceCards(targetId, onDeviceProducerId).map { cloudCards ->
                cloudCards.mapNotNull {
                    // Each card gets its own try, so a bad row only removes that card, reported
                    // through wtfOrDie, instead of failing the whole emission.
                    try {
                        CardTypeTransformer.dbCloudCardToLauncherCloudCard(it)
                    } catch (e: Exception) {
                        RuntimeUtils.wtfOrDie(
                            TAG,
                            "Exception processing card (pid: ${it.producerId}, cid: ${it.cardId}): ${e.message}"
                        )
                        // Returning null makes mapNotNull leave this card out of the emitted list.
                        null
                    }
                }

            }
        } catch (e: SQLiteException) {
            // The isLoggable check keeps the message string from being built when ERROR logging is
            // off.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(
                    TAG,
                    "Error in getCards for targetId: $targetId, onDeviceProducerId: $onDeviceProducerId",
                    e
                )
            }
            // The metric is reported before rethrowing so callers still see the original
            // SQLiteException.
            reportFailureMetric("getCards")
            throw e
        }
    }

    /**
     * Pairs each emission with the one before it so the result can say whether the target's own
     * row changed or only its cards did.
     */
    override fun getTarget(targetId: String): Flow<LauncherTargetWithCloudCard?> {
        try {
            // With DAO emissions A then B, scan first emits its seed null, then (null, A), then
            // (A, B). filterNotNull drops the seed, so the first real pair has previous == null.
            return targetDao.getTarget(targetId)
                .scan<TargetWithCards?, Pair<TargetWithCards?, TargetWithCards?>?>(null) { accumulate, value -> accumulate?.second to value }
                .filterNotNull()
                .map {
                    // previous is null only for the first emission.
                    val previous = it.first
                    val current = it.second
                    // This relies on equals of the targetData row. The first non-null emission
                    // always yields true, because previous is null. For (A, B), it is true only if
                    // A.targetData differs from B.targetData.
                    val targetUpdated = previous?.targetData != current?.targetData

                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "TargetWithCards returned with ${current?.cards?.size} cards for $targetId, targetUpdated: $targetUpdated"
                        )
                    }
                    // If the DAO emits null because the target is absent, this emits null too
                    // rather than skipping the emission.
                    current?.let { targetWithCards ->
                        LauncherTargetWithCloudCard(
                            LauncherTargetData(
                                targetWithCards.targetData.targetId,
                                targetWithCards.targetData.displayProperties,
                                filterCategoriesToTabFilterCategories(targetWithCards.targetData.filterCategories),
                                filterCategoryRulesToTabFilterCategoryRules(
                                    targetWithCards.targetData.filterCategoryRules,
                                    targetWithCards.targetData.targetId
                                ),
                                targetWithCards.targetData.refreshId,
                                targetWithCards.targetData.retryCount,
                                targetUpdated
                            ),
                            targetWithCards.cards.mapNotNull {
                                // Each card gets its own try, as in getDeviceCards, so one failing
                                // card only drops itself.
                                try {
                                    CardTypeTransformer.dbCloudCardToLauncherCloudCard(it)
                                } catch (e: Exception) {
                                    RuntimeUtils.wtfOrDie(
                                        TAG,
                                        "Exception processing card (pid: ${it.producerId}, cid: ${it.cardId}): ${e.message}"
                                    )
                                    // A null here is removed by mapNotNull, so the card list may
                                    // be shorter than the number of rows.
                                    null
                                }
                            }
                        )
                    }
                }
        } catch (e: SQLiteException) {
            // As in getDeviceCards, this only catches errors raised while the Flow is built.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error getting target $targetId", e)
            }
            reportFailureMetric("getTarget")
            throw e
        }
    }

    /**
     * Converts only the target row, with no cards and no comparison against earlier emissions.
     */
    override fun getTargetData(targetId: String): Flow<LauncherTargetData?> {
        try {
            return targetDao.getTargetData(targetId)
                .map {
                    // A null row, meaning no such target, is passed through as a null emission.
                    it?.let {
                        // The final targetUpdated argument is always true, because no earlier
                        // value is kept to compare against.
                        LauncherTargetData(
                            targetId = it.targetId,
                            it.displayProperties,
                            filterCategoriesToTabFilterCategories(it.filterCategories),
                            filterCategoryRulesToTabFilterCategoryRules(
                                it.filterCategoryRules,
                                it.targetId
                            ),
                            it.refreshId,
                            it.retryCount,
                            true
                        )
                    }
                }
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error in getTargetData for $targetId", e)
            }
            reportFailureMetric("getTargetData")
            throw e
        }
    }

    /**
     * Runs on the caller's coroutine context; unlike the delete and insert methods, it does not
     * switch to Dispatchers.IO.
     */
    override suspend fun updateTarget(dbUpdate: DbTargetUpdate) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Update target with id ${dbUpdate.targetId}")
            }
            targetDao.updateTarget(dbUpdate)
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error updating target ${dbUpdate.targetId}", e)
            }
            reportFailureMetric("updateTarget")
            throw e
        }
    }

    /**
     * Failures are counted under the same metric reason as updateTarget, so the two cannot be told
     * apart in the metric.
     */
    override suspend fun updateTargetRefreshId(update: DbTargetRefreshIdUpdate) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "updateTargetRefreshId, $update")
            }
            targetDao.updateTargetRefreshId(update)
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error updating target ${update.targetId}", e)
            }
            reportFailureMetric("updateTarget")
            throw e
        }
    }

    /**
     * Switches to Dispatchers.IO before calling the blocking private helper.
     */
    override suspend fun getTargetRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Target> =
        withContext(Dispatchers.IO) {
            tryGetTargetRefreshCandidates(targetIds)
        }

    /**
     * This is a plain blocking function, so it relies on getTargetRefreshCandidates to have moved
     * it off the caller's thread.
     */
    private fun tryGetTargetRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Target> =
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Get target refresh candidates for targets $targetIds")
            }
            targetDao.getTargetRefreshCandidates(targetIds).also {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Finish getting target refresh candidates for targets $targetIds: $it")
                }
            }
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error getting target refresh candidates for targets: $targetIds", e)
            }
            reportFailureMetric("getTargetRefreshCandidates")
            throw e
        }

    /**
     * Switches to Dispatchers.IO, then delegates to tryGetCardRefreshCandidatesInTargets.
     */
    override suspend fun getCardRefreshCandidatesInTargets(targetIds: List<String>): List<RefreshCandidate.Card> =
        withContext(Dispatchers.IO) {
            tryGetCardRefreshCandidatesInTargets(targetIds)
        }

    /**
     * Returns the subset of the given ids that the DAO reports as stored. It runs on the caller's
     * context, and a failure is logged and rethrown without a DbFailures metric.
     */
    override suspend fun getAvailableTargets(targetIds: List<String>): List<String> =
        try {
            targetDao.getAvailableTargets(targetIds)
                .also {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Found the following targets are present in RoomDb $it")
                    }
                }
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error trying to retrieve stored targets from the RoomDb $targetIds", e)
            }
            throw e
        }


    /**
     * A blocking helper, reached only through getCardRefreshCandidatesInTargets on Dispatchers.IO.
     */
    private fun tryGetCardRefreshCandidatesInTargets(targetIds: List<String>): List<RefreshCandidate.Card> =
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Get card refresh candidates for targets $targetIds")
            }
            targetDao.getCardRefreshCandidatesInTargets(targetIds)
                .also {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Finish getting card refresh candidates for targets $targetIds: $it")
                    }
                }
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error getting card refresh candidates in targets: $targetIds", e)
            }
            reportFailureMetric("getCardRefreshCandidatesInTargets")
            throw e
        }

    /**
     * Builds the database row for one incoming target and stamps it with the refresh id from this
     * refresh's metadata.
     */
    private fun targetToDbTarget(target: Target, metadata: RefreshMetadata): DbTarget {
        val targetId = target.targetId()
        // With no caching policy, expiresAt stays null. Otherwise the ttl is added directly to the
        // current time: for example, 1_000_000 plus a ttl of 60_000 gives 1_060_000.
        val expiresAt = target.cachingPolicy()?.let {
            TimeProvider.getCurrentTimeMillis() + it.ttl()
        }
        val invalidationContexts = target.cachingPolicy()?.invalidationContexts()
        val targetDisplayProperties = target.displayProperties()
        val targetFilterCategories = target.filterCategories()
        val targetFilterCategoryRules = target.filterCategoryRules()
        val targetRefreshId = metadata.refreshId
        // A target with no errors resets its retry count to 0. A target with errors gets its
        // stored count plus one, so a stored 2 becomes 3. If metadata has no entry for it, the
        // count starts at 1.
        val targetRetryCount = if (target.errors().isNullOrEmpty()) {
            0
        } else {
            metadata.targetInfos[target.targetId()]?.retryCount?.plus(1) ?: 1
        }

        return DbTarget(
            targetId,
            expiresAt,
            invalidationContexts,
            targetDisplayProperties,
            targetFilterCategories,
            targetFilterCategoryRules,
            targetRefreshId,
            targetRetryCount
        )
    }

    /**
     * A target whose cards() is null gives an empty list instead of null, so flatMap in
     * insertTargetsAndCards can concatenate the results directly.
     */
    private fun targetToDbCloudCards(target: Target): List<DbCloudCard> {
        return target.cards()?.map {
            CardTypeTransformer.cloudCardToDbCloudCard(it)
        } ?: emptyList()
    }

    /**
     * Each call creates a new DbFailures event under the REPOSITORY component, with the failing
     * operation name as its reason.
     */
    private fun reportFailureMetric(reason: String) {
        val metric = EventMetric(MetricsComponent.REPOSITORY.toString(), "DbFailures")
        metric.addReason(reason)
        Metrics.reportMetric(metricReporter, metric, TAG)
    }

    /**
     * A null category list becomes an empty list, so LauncherTargetData never receives null here.
     */
    private fun filterCategoriesToTabFilterCategories(filterCategories: List<FilterCategory>?): List<TabFilterCategory> {
        return filterCategories?.map { convertFilterCategory(it) } ?: emptyList()
    }

    // Converts a filter category and its nested items; unknown filter types map to null
    private fun convertFilterCategory(rootFilterCategory: FilterCategory): TabFilterCategory {
        // Nested items are converted recursively, so the output tree has the same shape and depth
        // as the input.
        return TabFilterCategory(
            id = rootFilterCategory.id(),
            displayText = rootFilterCategory.displayText(),
            rootFilterCategory.filterType().let {
                // Matching is exact and case-sensitive, so "generative" in lower case also maps to
                // null.
                when (it) {
                    "Generative" -> FilterType.GENERATIVE
                    "Reductive" -> FilterType.REDUCTIVE
                    else -> null
                }
            },
            items = rootFilterCategory.items().map {
                convertFilterCategory(it)
            }
        )
    }

    /**
     * Keeps only IncompatibleFilterCategoryRule entries, copying their filter ids, apply order and
     * incompatible category ids; any other rule type is left out of the result.
     */
    private fun filterCategoryRulesToTabFilterCategoryRules(
        filterCategoryRules: List<FilterCategoryRule>?,
        targetId: String
    ): List<TabFilterCategoryRule> {
        val tabFilterCategoryRules = mutableListOf<TabFilterCategoryRule>()
        // A null rule list yields an empty result list.
        filterCategoryRules?.forEach { filterCategoryRule ->
            when (filterCategoryRule) {
                is IncompatibleFilterCategoryRule -> tabFilterCategoryRules.add(
                    TabFilterCategoryRule.IncompatibleTabFilterCategoryRule(
                        filterCategoryRule.filterIds(),
                        filterCategoryRule.applyOrder(),
                        filterCategoryRule.incompatibleFilterCategoryIds(),
                    )
                )

                else -> if (FireLog.isLoggable(TAG, android.util.Log.WARN)) {
                    // warnOrDie runs only when WARN logging is enabled; otherwise an unrecognised
                    // rule is dropped with no report.
                    RuntimeUtils.warnOrDie(
                        TAG,
                        "Unrecognised FilterCategoryRule ${filterCategoryRule::class.simpleName} for target $targetId"
                    )
                }
            }
        }
        // The result keeps the input order of the recognised rules.
        return tabFilterCategoryRules
    }

    /**
     * Removes a single card, identified by card id, producer id and target id together, on
     * Dispatchers.IO.
     */
    override suspend fun deleteCard(
        cardId: String,
        producerId: String,
        targetId: String,
    ) = withContext(Dispatchers.IO) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Delete card with id ${RuntimeUtils.obscure(cardId)} in target $targetId"
                )
            }
            // Card ids are passed through RuntimeUtils.obscure in both log messages above and
            // below, instead of being logged raw.
            targetDao.deleteCard(cardId, producerId, targetId)
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, android.util.Log.ERROR)) {
                FireLog.e(TAG, "Error deleting card ${RuntimeUtils.obscure("$producerId:$cardId")}", e)
            }
            reportFailureMetric("deleteCard")
            throw e
        }
    }

    /**
     * Deletes all listed targets in one DAO call on Dispatchers.IO.
     */
    override suspend fun deleteTargets(targetIds: List<String>) = withContext(Dispatchers.IO) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Delete targets with ids $targetIds")
            }
            targetDao.deleteTargets(targetIds)
        } catch (e: SQLiteException) {
            if (FireLog.isLoggable(TAG, android.util.Log.ERROR)) {
                FireLog.e(TAG, "Error deleting targets $targetIds", e)
            }
            reportFailureMetric("deleteTargets")
            throw e
        }
    }

    /**
     * Writes the converted target rows and every card in a single DAO call. The cards are those
     * embedded in each target plus the separately supplied cards. Afterwards, the refresh id of
     * each target that received a separate card is updated.
     */
    override suspend fun insertTargetsAndCards(
        targets: List<Target>,
        cards: List<CloudCard>,
        metadata: RefreshMetadata
    ) = withContext(Dispatchers.IO) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Insert targets ${targets.map { it.targetId() }.toSet()} and cards of size ${cards.size}"
                )
            }
            // The card list is the cards embedded in each target, followed by the separately
            // supplied cards converted with the same transformer.
            targetDao.insertTargetsAndCards(
                targets.map { targetToDbTarget(it, metadata) },
                targets.flatMap { targetToDbCloudCards(it) } + cards.map {
                    CardTypeTransformer.cloudCardToDbCloudCard(it)
                }
            )

            // update refreshId of targets with new cards
            cards.map { it.target() }.toSet().forEach { targetId ->
                targetDao.updateTargetRefreshId(
                    DbTargetRefreshIdUpdate(
                        targetId,
                        metadata.refreshId
                    )
                )
            }

        } catch (e: SQLiteException) {
            // The ids are collected only on failure, and card ids are obscured, so the error log
            // does not carry raw card ids.
            val targetIds = targets.map { it.targetId() }
            val cardIds = cards.map {
                RuntimeUtils.obscure(
                    "${it.producerId()}:${it.cardId()}"
                )
            }
            if (FireLog.isLoggable(TAG, android.util.Log.ERROR)) {
                FireLog.e(
                    TAG,
                    "Error inserting targets $targetIds and cards $cardIds",
                    e
                )
            }
            reportFailureMetric("insertTargetsAndCards")
            throw e
        }
    }

    /**
     * Converts each card into an update entity and passes them all to the DAO in one call, on
     * Dispatchers.IO.
     */
    override suspend fun updateCard(
        cards: List<CloudCard>,
    ) = withContext(Dispatchers.IO) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    "Update cards with id ${RuntimeUtils.obscure(cards.map { it.cardId() }.toList())}"
                )
            }
            targetDao.updateCard(cards.map { CardTypeTransformer.cloudCardToDbCloudCardUpdate(it) })
        } catch (e: SQLiteException) {
            // Card identifiers are built as producerId:cardId and obscured before logging, as in
            // insertTargetsAndCards.
            val cardIds = cards.map {
                RuntimeUtils.obscure(
                    "${it.producerId()}:${it.cardId()}"
                )
            }
            if (FireLog.isLoggable(TAG, android.util.Log.ERROR)) {
                FireLog.e(
                    TAG,
                    "Error updating cards $cardIds",
                    e
                )
            }
            // The metric is reported before rethrowing, so the caller still receives the original
            // exception.
            reportFailureMetric("updateCard")
            throw e
        }
    }
}

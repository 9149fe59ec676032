/*
 * Turns the outcomes of card and target refreshes, producer refreshes, event sends and card
 * searches into EventMetric records and passes each to Metrics.reportMetric with the
 * MetricReporter. On a successful batch refresh it first reports the time between refreshes for
 * every returned card and target, then target-level and card-level status metrics. On an error it
 * emits one Error metric for each requested card and target. Last refresh times live in the
 * SharedPreferences, keyed by target id, producer id or "producerId:cardId". Each interval report
 * reads the old value and then overwrites it with the current time, which is
 * SystemClock.elapsedRealtime unless an override was set.
 */
package com.amazon.firecard.deviceclient.metrics

import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log

import com.amazon.firecard.consumerapi.model.v1.Event
import com.amazon.firecard.consumerapi.model.v1.SendEventsInput
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryId
import com.amazon.firecard.consumerapi.model.v2.RefreshCardInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchInput
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetInput
import com.amazon.firecard.consumerapi.model.v2.RefreshProducersForTargetOutput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsInput
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput
import com.amazon.firecard.consumerapi.model.v2.Target
import com.amazon.firecard.deviceclient.clients.FireCardServiceResponse
import com.amazon.firecard.deviceclient.utils.Metrics
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter

/** Reports refresh, send events and search related metrics  */
class DefaultRefreshEventReporter(
    private val metricReporter: MetricReporter,
    private val sharedPrefs: SharedPreferences
) : RefreshEventReporter {
    /**
     * When null, currentTime falls back to SystemClock.elapsedRealtime. Once set, the override
     * stays for the life of the instance, since nothing resets it to null.
     */
    private var overrideTime: Long? = null

    /**
     * Success and Error are checked separately, so any other response subtype produces no metrics.
     * On success, the interval step runs first and stores the new refresh times before the status
     * metrics are built.
     */
    override fun reportTargetAndCardsRefresh(
        response: FireCardServiceResponse<RefreshCardsBatchOutput>,
        input: RefreshCardsBatchInput,
        triggers: Map<String, String>
    ) {
        if (response is FireCardServiceResponse.Success) {
            reportTimeBetweenRefreshes(response)
            reportTargetsRefresh(input, response, triggers)
            reportCardsRefresh(input, response, triggers)
        }
        if (response is FireCardServiceResponse.Error) {
            val errorMsg = response.errorMsg
            // Only the logging is skipped for a disconnected network; the Error metrics below are
            // still emitted for that response.
            if (!errorMsg.contains("Network is not connected for an HTTP request.")) {
                // When no card or target inputs were requested, these lists are null and the log
                // message shows "null".
                val refreshCardsId = input.refreshCardInputs()?.map { it.cardId() }
                val refreshTargetsId = input.refreshTargetInputs()?.map { it.targetId() }
                Log.wtf(
                    TAG,
                    "Hit exception calling RefreshCards for target $refreshTargetsId and card $refreshCardsId",
                    response.exception
                )
            }
        }

        if (response is FireCardServiceResponse.Error) {
            input.refreshCardInputs()?.let {
                for (refreshCardInput in it) {
                    // Card-level error metrics carry the card's target id as the target. Their
                    // trigger is looked up by the "producerId:cardId" key, while target-level
                    // metrics look it up by target id.
                    reportRefresh(
                        METRIC_ERROR,
                        refreshCardInput.targetId(),
                        triggers[getUniqueId(refreshCardInput)],
                        METRIC_CARD_LEVEL,
                        response.errorMsg
                    )
                }
            }

            input.refreshTargetInputs()?.let {
                for (refreshTargetInput in it) {
                    reportRefresh(
                        METRIC_ERROR,
                        refreshTargetInput.targetId(),
                        triggers[refreshTargetInput.targetId()],
                        METRIC_TARGET_LEVEL,
                        response.errorMsg
                    )
                }
            }
        }
    }

    /**
     * Only cards and targets that the service returned get an interval metric and a new stored
     * time; requested items that are missing from the response keep their old timestamp.
     */
    private fun reportTimeBetweenRefreshes(result: FireCardServiceResponse.Success<RefreshCardsBatchOutput>) {
        if (result.result.cards() != null) {
            for (refreshedCard in result.result.cards()!!) {
                reportTimeBetweenRefreshes(refreshedCard)
            }
        }
        if (result.result.targets() != null) {
            for (refreshedTarget in result.result.targets()!!) {
                reportTimeBetweenRefreshes(
                    refreshedTarget.targetId(),
                    getLastRefreshTime(refreshedTarget.targetId())
                )
            }
        }
    }

    /**
     * The stored time is overwritten before the comparison, so every call starts a new interval
     * even when nothing is reported. A metric is skipped when there is no earlier value (-1) or
     * when the stored time is later than now, because elapsedRealtime restarts at reboot while the
     * preferences persist. Example: stored 5000 and now 65000 give a duration of 60000 with the id
     * as reason.
     */
    private fun reportTimeBetweenRefreshes(uniqueRefreshId: String, lastRefreshTimeMs: Long) {
        val elapsedRealtimeMs = currentTime
        persistCurrentRefreshTime(uniqueRefreshId, elapsedRealtimeMs)
        if (lastRefreshTimeMs != -1L && lastRefreshTimeMs <= elapsedRealtimeMs) {
            val eventMetric = EventMetric(COMPONENT_REFRESH, METRIC_TIME_BETWEEN_REFRESH)
            eventMetric.addDuration(elapsedRealtimeMs - lastRefreshTimeMs)
            eventMetric.addReason(uniqueRefreshId)
            Metrics.reportMetric(metricReporter, eventMetric, TAG)
        }
    }

    private val currentTime: Long
        get() = overrideTime ?: SystemClock.elapsedRealtime()

    /** Overrides the monotonic time used for refresh intervals. */
    fun setOverrideTime(overrideTime: Long) {
        this.overrideTime = overrideTime
    }

    /**
     * The interval is measured from the later of the card's own last refresh and its target's last
     * refresh. Example: card 1000, target 4000, now 10000 gives 6000. If both are -1, the result
     * is -1 and no metric is sent, but the card time is still stored.
     */
    private fun reportTimeBetweenRefreshes(refreshedCard: CloudCard) {
        val cardLastRefreshTime = getLastRefreshTime(getUniqueId(refreshedCard))
        val targetLastRefreshTime = getLastRefreshTime(refreshedCard.target())
        reportTimeBetweenRefreshes(
            getUniqueId(refreshedCard),
            cardLastRefreshTime.coerceAtLeast(targetLastRefreshTime)
        )
    }

    /**
     * A missing key yields -1, which reportTimeBetweenRefreshes treats as "never refreshed".
     */
    private fun getLastRefreshTime(uniqId: String): Long {
        return sharedPrefs.getLong(uniqId, -1)
    }

    private fun persistCurrentRefreshTime(uniqId: String, currentTime: Long) {
        val prefsEdit = sharedPrefs.edit().putLong(uniqId, currentTime)
        PreferenceUtils.commit(prefsEdit)
    }

    private fun reportTargetsRefresh(
        input: RefreshCardsBatchInput,
        response: FireCardServiceResponse.Success<RefreshCardsBatchOutput>,
        triggers: Map<String, String>
    ) {
        // When no targets were requested, this returns early, so targets in the response produce
        // no status metrics at all.
        if (input.refreshTargetInputs() == null) {
            return
        }
        if (response.result.targets() != null) {
            for (target in response.result.targets()!!) {
                reportTargetRefresh(target, triggers)
            }
        }

        val refreshRequestedTargets =
            input.refreshTargetInputs()?.map { it.targetId() } ?: emptyList()
        val refreshResponseTargets = response.result.targets()?.map { it.targetId() } ?: emptyList()
        // Requested targets absent from the response each get a Failure with MissingFromResponse.
        // Example: requested [A, B] and returned [A] report a Failure for B only.
        val targetsMissingFromResponse =
            refreshRequestedTargets.filter { s: String? -> !refreshResponseTargets.contains(s) }

        for (missingTarget in targetsMissingFromResponse) {
            reportRefresh(
                METRIC_FAILURE,
                missingTarget,
                triggers[missingTarget],
                METRIC_TARGET_LEVEL,
                REASON_MISSING_FROM_RESPONSE
            )
        }
    }

    /**
     * A target whose errors are null or empty yields one Success metric. Otherwise it yields one
     * Failure per error entry, each carrying that entry's reason.
     */
    private fun reportTargetRefresh(target: Target, triggers: Map<String, String>) {
        val eventMetric = EventMetric(COMPONENT_REFRESH, METRIC_TARGET_LEVEL)
        val errorInfos = target.errors() ?: ArrayList()
        val trigger = triggers[target.targetId()]
        if (errorInfos.isEmpty()) {
            eventMetric.addStatus(METRIC_SUCCESS)
            eventMetric.addTarget(target.targetId())
            if (trigger != null) {
                eventMetric.addTrigger(trigger)
            }
            Metrics.reportMetric(metricReporter, eventMetric, TAG)
        } else {
            for (errorInfo in errorInfos) {
                reportRefresh(
                    METRIC_FAILURE,
                    target.targetId(),
                    trigger,
                    METRIC_TARGET_LEVEL,
                    errorInfo.reason()
                )
            }
        }
    }

    /**
     * Card success depends only on whether a returned card has the same "producerId:cardId" key.
     * Example: inputs p:1 and p:2 with response p:1 report Success for p:1 and Failure, without a
     * reason, for p:2. Returned cards that were not requested are not reported here.
     */
    private fun reportCardsRefresh(
        input: RefreshCardsBatchInput,
        response: FireCardServiceResponse.Success<RefreshCardsBatchOutput>,
        triggers: Map<String, String>
    ) {
        val inputCards = input.refreshCardInputs() ?: return
        val refreshedCards = response.result.cards()?.map { getUniqueId(it) } ?: emptyList()
        val successfulRefreshCards =
            inputCards.filter { refreshedCards.contains(getUniqueId(it)) }
        for (successfulRefreshCard in successfulRefreshCards) {
            reportCardRefresh(successfulRefreshCard, triggers, METRIC_SUCCESS)
        }
        val failedRefreshCards =
            inputCards.filter { !refreshedCards.contains(getUniqueId(it)) }
        for (failedRefreshCard in failedRefreshCards) {
            reportCardRefresh(failedRefreshCard, triggers, METRIC_FAILURE)
        }
    }

    private fun reportCardRefresh(
        input: RefreshCardInput,
        triggers: Map<String, String>,
        status: String
    ) {
        reportRefresh(status, input.targetId(), triggers[getUniqueId(input)], METRIC_CARD_LEVEL, null)
    }

    /**
     * This is the shared builder for status metrics; the trigger and reason fields are added only
     * when non-null.
     */
    private fun reportRefresh(
        status: String,
        target: String,
        trigger: String?,
        level: String,
        reason: String?
    ) {
        val eventMetric = EventMetric(COMPONENT_REFRESH, level)
        eventMetric.addStatus(status)
        eventMetric.addTarget(target)
        if (trigger != null) {
            eventMetric.addTrigger(trigger)
        }
        if (reason != null) {
            eventMetric.addReason(reason)
        }
        Metrics.reportMetric(metricReporter, eventMetric, TAG)
    }

    /**
     * On success, every requested producer gets a Success metric and then an interval metric keyed
     * by the producer id; a null producer list yields neither. On error, a single Failure metric
     * is sent for the target, with no producer field.
     */
    override fun reportProvidersRefresh(
        response: FireCardServiceResponse<RefreshProducersForTargetOutput>,
        input: RefreshProducersForTargetInput,
        trigger: String
    ) {
        if (response is FireCardServiceResponse.Success) {
            input.producers()?.let {
                for (producer in it) {
                    val eventMetric = EventMetric(COMPONENT_REFRESH, METRIC_PRODUCER_LEVEL)
                    eventMetric.addTarget(input.target())
                    eventMetric.addProducer(producer)
                    eventMetric.addTrigger(trigger)
                    eventMetric.addStatus(METRIC_SUCCESS)
                    Metrics.reportMetric(metricReporter, eventMetric, TAG)
                }
            }

            input.producers()?.let {
                for (producer in it) {
                    reportTimeBetweenRefreshes(producer, getLastRefreshTime(producer))
                }
            }
        } else if (response is FireCardServiceResponse.Error) {
            val eventMetric = EventMetric(COMPONENT_REFRESH, METRIC_PRODUCER_LEVEL)
            eventMetric.addStatus(METRIC_FAILURE)
            eventMetric.addReason(response.errorMsg)
            eventMetric.addTarget(input.target())
            eventMetric.addTrigger(trigger)
            Metrics.reportMetric(metricReporter, eventMetric, TAG)
        }
    }

    /**
     * An input event counts as succeeded when it is not equal to any entry of failedEvents, so
     * this relies on Event equality. Failures are taken from the response list, not from the
     * input. A null input list is skipped. On Error, every input event is reported as failed.
     */
    override fun reportSendEvent(
        response: FireCardServiceResponse<SendEventsOutput>,
        input: SendEventsInput,
        duration: Long
    ) {
        if (response is FireCardServiceResponse.Success) {
            val failedEvents = response.result.failedEvents() ?: emptyList()
            val succeededEvents = input.events()?.filter { e: Event -> !failedEvents.contains(e) }

            reportSendEventMetricsByProducer(succeededEvents, duration, true)
            reportSendEventMetricsByProducer(failedEvents, duration, false)
        } else if (response is FireCardServiceResponse.Error) {
            reportSendEventMetricsByProducer(input.events(), duration, false)
        }
    }

    /**
     * One metric is emitted per destination producer of each event, so an event with three
     * destinations yields three metrics, each carrying the whole call's duration. Events with a
     * null destination emit nothing.
     */
    private fun reportSendEventMetricsByProducer(
        events: List<Event>?,
        duration: Long,
        isSuccess: Boolean
    ) {
        events ?: return
        for (event in events) {
            event.destination()?.let {
                for (producer in it) {
                    val eventMetric =
                        EventMetric("FireCardServiceDeviceClient", ACTION_SEND_EVENTS)
                    eventMetric.addProducer(producer)
                    eventMetric.addDuration(duration)
                    eventMetric.addStatus(if (isSuccess) METRIC_SUCCESS else METRIC_FAILURE)
                    Metrics.reportMetric(metricReporter, eventMetric, TAG)
                }
            }
        }
    }

    /**
     * Both branches put the filter summary in the reason field; the Error branch also puts the
     * error message in the target field.
     */
    override fun reportSearchCards(
        response: FireCardServiceResponse<SearchCardsOutput>,
        input: SearchCardsInput,
        trigger: String
    ) {
        if (response is FireCardServiceResponse.Success) {
            val eventMetric = EventMetric(COMPONENT_SEARCH, METRIC_TARGET_LEVEL)
            eventMetric.addStatus(METRIC_SUCCESS)
            eventMetric.addReason(getFilterCategoryMetric(input.filterCategoryIds()))
            eventMetric.addTrigger(trigger)
            Metrics.reportMetric(metricReporter, eventMetric, TAG)
        } else if (response is FireCardServiceResponse.Error) {
            val eventMetric = EventMetric(COMPONENT_SEARCH, METRIC_TARGET_LEVEL)
            eventMetric.addStatus(METRIC_FAILURE)
            eventMetric.addTarget(response.errorMsg)
            eventMetric.addReason(getFilterCategoryMetric(input.filterCategoryIds()))
            eventMetric.addTrigger(trigger)
            Metrics.reportMetric(metricReporter, eventMetric, TAG)
        }
    }

    /**
     * Item ids are sorted, and the map is sorted by category id, so the same filters given in any
     * order produce the same string. Example: categories b with items [2, 1] and a with no items
     * give "{a=[], b=[1, 2]}". If a category id appears twice, the later entry replaces the
     * earlier one.
     */
    private fun getFilterCategoryMetric(filterCategoryIds: List<FilterCategoryId>): String {
        val filterCategoryIdsValues = LinkedHashMap<String, List<String>>()
        for (filterCategoryId in filterCategoryIds) {
            val id = filterCategoryId.id()
            val bids = filterCategoryId.itemIds().map { obj -> obj.id() }
            filterCategoryIdsValues[id] = bids.sorted()
        }
        return filterCategoryIdsValues.toSortedMap().toString()
    }

    /**
     * This key format is used for both the stored refresh times and the trigger lookups. Both
     * overloads must build it the same way, or reportCardsRefresh would count every card as
     * failed.
     */
    private fun getUniqueId(card: CloudCard): String {
        return card.producerId() + ":" + card.cardId()
    }

    private fun getUniqueId(card: RefreshCardInput): String {
        return card.producerId() + ":" + card.cardId()
    }

    companion object {
        /**
         * The log tag is used for the wtf log and is passed to every Metrics.reportMetric call.
         */
        private val TAG: String = FireLog.getTag(
            DefaultRefreshEventReporter::class.java
        )

        const val COMPONENT_REFRESH = "Refresh"

        const val COMPONENT_SEARCH = "Search"

        const val METRIC_TARGET_LEVEL = "Target"

        const val METRIC_TIME_BETWEEN_REFRESH = "TimeBetweenRefresh"

        const val REASON_MISSING_FROM_RESPONSE = "MissingFromResponse"

        const val METRIC_SUCCESS = "Success"

        const val METRIC_FAILURE = "Failure"

        const val METRIC_ERROR = "Error"

        const val METRIC_CARD_LEVEL = "Card"

        const val METRIC_PRODUCER_LEVEL = "Producer"

        const val ACTION_SEND_EVENTS = "SendEvents"
    }
}

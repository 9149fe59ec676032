package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.ProducerFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

/**
 * A filter to hide cards by a certain producer ID when the device is configured to block it by PFM.
 *
 * @param producerId ID of the producer to filter
 * @param contentType Content type of the Producer to match against ParentalControlContext#blockedContentTypes
 */
class ProducerRestrictionFilterProvider(
    /**
     * ID of the producer to filter
     */
    private val producerId: String,

    /**
     * Content type of the Producer to match against [ParentalControlContext.blockedContentTypes]
     */
    private val contentType: String
) : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<ProducerFilter> {
        // This checks blockedContentTypes rather than restrictions; the resulting filter works by
        // producerId, so one blocked type hides that producer's cards.
        return if (consumerContext.parentalControlContext.blockedContentTypes.contains(contentType))
            setOf(ProducerFilter(producerId))
        else
            emptySet()
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        // Same contentType check as getCardFilters, so the reason appears exactly when the
        // producer filter does.
        return if (consumerContext.parentalControlContext.blockedContentTypes.contains(contentType))
            setOf(Reason.PRODUCER_RESTRICTION)
        else
            emptySet()
    }
}

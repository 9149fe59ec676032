/*
 * Returns one card-extra filter on HIDE_IN_DEMO_MODE and the DEMO_MODE_ONLY reason when the device
 * is in demo mode. Otherwise it returns empty sets, so outside demo mode this provider adds
 * neither filters nor reasons.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.CardExtraFilter
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

class DemoModeFilterProvider : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<CardExtraFilter> {
        return if (consumerContext.deviceContext.isDemoMode) {
            // The flag is the string "true", as cloud card extras are strings.
            setOf(CardExtraFilter("HIDE_IN_DEMO_MODE", "true"))
        } else {
            emptySet()
        }
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        return if (consumerContext.deviceContext.isDemoMode)
            setOf(Reason.DEMO_MODE_ONLY)
        else
            emptySet()
    }
}

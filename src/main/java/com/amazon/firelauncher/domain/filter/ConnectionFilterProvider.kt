/*
 * Maps the Wi-Fi state in the consumer context to exactly one connection filter: ONLINE_ONLY when
 * connected and OFFLINE_ONLY otherwise. Only the disconnected case reports a reason, OFFLINE_ONLY,
 * so a connected device gets an empty reason set.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.ConnectionCardFilters
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

class ConnectionFilterProvider : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<ConnectionCardFilters> {
        return if (consumerContext.deviceContext.isWifiConnected) setOf(ConnectionCardFilters.ONLINE_ONLY) else setOf(ConnectionCardFilters.OFFLINE_ONLY)
    }

    override fun getFilterReason(consumerContext: ConsumerContext): Set<Reason> {
        return if (consumerContext.deviceContext.isWifiConnected) emptySet() else setOf(Reason.OFFLINE_ONLY)
    }
}

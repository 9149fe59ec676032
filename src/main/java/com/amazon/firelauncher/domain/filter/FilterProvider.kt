/*
 * Defines the contract shared by the filter providers: each one reads a ConsumerContext and
 * returns card filters and filter reasons, where empty sets mean no filtering.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Provider of [Filterable.Filter]s and/or [Reason]s based on [ConsumerContext]
 */
interface FilterProvider {
    /**
     * Implementations may return a narrower filter type, because Kotlin's Set is covariant.
     */
    fun getCardFilters(consumerContext: ConsumerContext): Set<Filterable.Filter<LauncherCard>>
    fun getFilterReason(consumerContext: ConsumerContext): Set<Reason>
}

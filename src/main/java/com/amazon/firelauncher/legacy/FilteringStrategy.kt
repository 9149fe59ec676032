package com.amazon.firelauncher.legacy

import android.content.Context

import com.amazon.firelauncher.channels.filters.FilterSetChangeListener
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Strategy to handle card filtering.
 */
interface FilteringStrategy {
    /**
     * A set of filters that can be applied to [LauncherCard]
     *
     * @return a Set of [Filterable.Filter]
     */
    fun getCardFilters(context: Context?): Set<Filterable.Filter<LauncherCard>>

    /**
     * Adds a FilterSetChangeListener
     */
    fun registerListener(listener: FilterSetChangeListener)

    /**
     * Removes a FilterSetChangeListener
     */
    fun unregisterListener(listener: FilterSetChangeListener)
}

package com.amazon.firelauncher.domain

import com.amazon.firelauncher.domain.filter.Reason
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Filters and reasons that can be used when filtering card templates.
 */
data class Filter(val filters: Set<Filterable.Filter<LauncherCard>>, val reason: Set<Reason>)

/*
 * Builds one Filter per provider from the caller's default providers plus an optional
 * reductive-tab provider. Each provider supplies its card filters and its reason, both evaluated
 * against the same consumer context.
 */
package com.amazon.firelauncher.domain

import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.domain.filter.FilterProvider
import com.amazon.firelauncher.domain.filter.ReductiveTabFilterProvider
import com.amazon.firelauncher.ui.FilterSelection

class GenerateFiltersUseCase() {
  operator fun invoke(
    defaultFilterProviders: Set<FilterProvider>,
    consumerContext: ConsumerContext,
    selection: FilterSelection? = null,
  ): List<Filter> {
    val reductiveTabFilterProviders = getReductiveTabFilterProviders(selection)

    // With no selection, or with an empty reductive list, the union adds nothing and the result
    // has one Filter per default provider.
    val filterProviders = defaultFilterProviders + reductiveTabFilterProviders

    return filterProviders.map {
      Filter(
        filters = it.getCardFilters(consumerContext = consumerContext),
        reason = it.getFilterReason(consumerContext)
      )
    }
  }

  private fun getReductiveTabFilterProviders(selection: FilterSelection?): Set<FilterProvider> {
    return if (selection != null && selection.reductiveFilters.isNotEmpty()) {
      // Duplicate filter ids collapse to one before the provider is built.
      val reductiveFilterIds = selection.reductiveFilters.map { it.filterId }.toSet()
      setOf(ReductiveTabFilterProvider(reductiveFilterIds))
    } else {
      setOf()
    }
  }
}

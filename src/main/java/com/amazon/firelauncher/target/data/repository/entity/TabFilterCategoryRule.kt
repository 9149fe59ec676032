/*
 * Rules tied to filter ids and ordered by applyOrder; the incompatible variant adds category ids
 * listed as incompatible with them.
 */
package com.amazon.firelauncher.target.data.repository.entity

sealed interface TabFilterCategoryRule {
    val filterIds: List<String>
    val applyOrder: Int

    data class IncompatibleTabFilterCategoryRule(
        override val filterIds: List<String>,
        override val applyOrder: Int,
        val incompatibleFilterCategoryIds: List<String>
    ) : TabFilterCategoryRule
}
